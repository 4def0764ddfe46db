/*
 * Maps a billing address between three forms: a JSON string, a JSONObject and an Android Parcel.
 * deserialize sets only the keys found in the JSON, so any missing part stays null. serialize
 * leaves out every part that is null or empty. The Parcel constructor and writeToParcel must
 * handle the six fields in the same order.
 */
package com.valrefen.wallet.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each of the six address parts is optional and may be null, and setters accept any value
 * including null.
 */
final class BillingAddress implements Parcelable {
    private String street1;
    private String street2;
    private String city;
    private String state;
    private String postalCode;
    private String country;

    BillingAddress() {
    }

    /**
     * Reads in the exact order writeToParcel writes: street1, street2, city, state, postalCode,
     * country; reordering either side shifts every value into the wrong field.
     */
    BillingAddress(Parcel in) {
        street1 = in.readString();
        street2 = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
        country = in.readString();
    }

    /**
     * Malformed JSON makes the JSONObject constructor throw JSONException. For input
     * {"postalCode":"12345"} only postalCode is set and the other five fields stay null.
     */
    public static BillingAddress deserialize(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        BillingAddress billingAddress = new BillingAddress();
        if(obj.has("street1")){
            billingAddress.street1 = obj.getString("street1");
        }
        if(obj.has("street2")){
            billingAddress.street2 = obj.getString("street2");
        }
        if(obj.has("city")){
            billingAddress.city = obj.getString("city");
        }
        if(obj.has("state")){
            billingAddress.state = obj.getString("state");
        }
        if(obj.has("postalCode")){
            billingAddress.postalCode = obj.getString("postalCode");
        }
        if(obj.has("country")){
            billingAddress.country = obj.getString("country");
        }
        return billingAddress;
    }


    /**
     * TextUtils.isEmpty treats null and "" alike, so an address whose street2 is "" serializes
     * without a street2 key and comes back from deserialize with street2 null.
     */
    public JSONObject serialize() throws JSONException {
        JSONObject billingAddress = new JSONObject();
        if (!TextUtils.isEmpty(street1)) billingAddress.put("street1", street1);
        if (!TextUtils.isEmpty(street2)) billingAddress.put("street2", street2);
        if (!TextUtils.isEmpty(city)) billingAddress.put("city", city);
        if (!TextUtils.isEmpty(state)) billingAddress.put("state", state);
        if (!TextUtils.isEmpty(postalCode)) billingAddress.put("postalCode", postalCode);
        if (!TextUtils.isEmpty(country)) billingAddress.put("country", country);
        return billingAddress;
    }

    @Override
    public boolean equals(Object o) {
        // Two addresses are equal when each of the six fields matches under Util.strEquals; the
        // class check rejects null and other types first.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BillingAddress that = (BillingAddress) o;
        return Util.strEquals(street1, that.street1) &&
                Util.strEquals(street2, that.street2) &&
                Util.strEquals(city, that.city) &&
                Util.strEquals(state, that.state) &&
                Util.strEquals(postalCode, that.postalCode) &&
                Util.strEquals(country, that.country);
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeString(street1);
        dest.writeString(street2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
        dest.writeString(country);
    }

    public static final Creator<BillingAddress> CREATOR = new Creator<BillingAddress>() {
        @Override
        public BillingAddress createFromParcel(Parcel in) {
            return new BillingAddress(in);
        }

        @Override
        public BillingAddress[] newArray(int size) {
            return new BillingAddress[size];
        }
    };
}
