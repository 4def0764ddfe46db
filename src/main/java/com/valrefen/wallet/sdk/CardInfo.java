package com.valrefen.wallet.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains information about a credit card that may be saved to an
 * account.
 */
public final class CardInfo implements Parcelable {
    // because there's no Parcel method for reading a @Nullable int
    private static final int INVALID_POSITIVE_INT_GUARD = -1;

    /**
     * Fields are all final; every constructor must assign each one exactly once, including
     * explicit nulls for absent values.
     */
    private final String token;
    private final String tokenExpirationDate;
    private final BillingAddress billingAddress;
    private final String maskedCardNumber;
    private final String cardholderName;
    private final String cardType;
    private final String nickname;
    private final boolean isPreferred;
    private final Integer expiryMonth;
    private final Integer expiryYear;

    /**
     * Creates a card holding only a masked number and an expiry date.
     */
    CardInfo(@NonNull String maskedCardNumber,
             @Nullable Integer expiryMonth, @Nullable Integer expiryYear) {
        // Only the masked number and expiry are known here; every other field is left null, and
        // the card is not preferred.
        this.maskedCardNumber = maskedCardNumber;
        this.cardholderName = null;
        this.token = null;
        this.tokenExpirationDate = null;
        this.billingAddress = null;
        this.cardType = null;
        this.nickname = null;
        this.isPreferred = false;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored on the other or every later field is misread.
     */
    private CardInfo(Parcel input) {
        this.token = input.readString();
        this.tokenExpirationDate = input.readString();
        this.billingAddress = input.readParcelable(BillingAddress.class.getClassLoader());
        this.maskedCardNumber = input.readString();
        this.cardholderName = input.readString();
        this.cardType = input.readString();
        this.nickname = input.readString();
        // A preferred flag is stored as a single byte, where 1 means true and any other value
        // means false.
        this.isPreferred = input.readByte() == 1;
        // A stored -1 comes back as null, so a real expiry value of -1 cannot survive a round
        // trip.
        this.expiryMonth = readPositiveIntFromParcel(input);
        this.expiryYear = readPositiveIntFromParcel(input);
    }

    /**
     * Every key is optional, so a missing key leaves its field null (or false for isPreferred); a
     * present key of the wrong type makes the JSONObject getters throw JSONException.
     */
    CardInfo(@NonNull String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        if (object.has("token")) {
            this.token = object.getString("token");
        } else {
            this.token = null;
        }

        if (object.has("tokenExpirationDate")) {
            this.tokenExpirationDate = object.getString("tokenExpirationDate");
        } else {
            this.tokenExpirationDate = null;
        }

        if (object.has("maskedCardNumber")) {
            this.maskedCardNumber = object.getString("maskedCardNumber");
        } else {
            this.maskedCardNumber = null;
        }

        // The JSON key "nameOnCard" maps to the cardholderName field.
        if (object.has("nameOnCard")) {
            this.cardholderName = object.getString("nameOnCard");
        } else {
            this.cardholderName = null;
        }

        if (object.has("cardType")) {
            this.cardType = object.getString("cardType");
        } else {
            this.cardType = null;
        }

        if (object.has("nickname")) {
            this.nickname = object.getString("nickname");
        } else {
            this.nickname = null;
        }

        // The boolean is read only when the key is present, so a missing key means not preferred
        // rather than an exception.
        this.isPreferred = object.has("isPreferred") && object.getBoolean("isPreferred");

        if (object.has("expiryMonth")) {
            this.expiryMonth = object.getInt("expiryMonth");
        } else {
            this.expiryMonth = null;
        }

        if (object.has("expiryYear")) {
            this.expiryYear = object.getInt("expiryYear");
        } else {
            this.expiryYear = null;
        }

        // A billing address present but empty yields an empty BillingAddress, not null, so callers
        // can tell "sent empty" from "not sent".
        if (object.has("billingAddress")) {
            String billingAddressString = object.getString("billingAddress");
            if (TextUtils.isEmpty(billingAddressString)) {
                this.billingAddress = new BillingAddress();
            } else {
                this.billingAddress = BillingAddress.deserialize(billingAddressString);
            }
        } else {
            this.billingAddress = null;
        }
    }

    /**
     * Retrieves the token for this card.
     *
     * @return the token, or null if none was available
     */
    @Nullable
    public String getToken() {
        return token;
    }

    /**
     * Retrieves the expiration date of {@link CardInfo#getToken()}.
     *
     * @return the expiration date of the token, or null if no date was available
     */
    @Nullable
    public String getTokenExpirationDate() {
        return tokenExpirationDate;
    }

    /**
     * Retrieves the billing address associated with this card.
     *
     * @return this card's billing address, or null if none was provided
     */
    @Nullable
    public BillingAddress getBillingAddress() {
        return billingAddress;
    }

    /**
     * Retrieves the masked card number.
     *
     * @return the masked card number, or null if none was available.
     *
     * @see #getCardType()
     */
    @Nullable
    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    /**
     * Retrieves the account holder name.
     *
     * @return the cardholder name, or null if none was available.
     */
    @Nullable
    public String getCardholderName() {
        return cardholderName;
    }

    /**
     * Retrieves the card type.
     *
     * @return the card type, or null if none was available
     */
    @Nullable
    public String getCardType() {
        return cardType;
    }

    /**
     * Retrieves the card's nickname.
     *
     * @return the nickname, or null if none was available
     */
    @Nullable
    public String getNickname() {
        return nickname;
    }

    /**
     * Determines whether this card has been marked as preferred.
     *
     * @return true if the card is preferred, false otherwise
     */
    public boolean isPreferred() {
        return isPreferred;
    }

    /**
     * Retrieves the card's expiry month.
     *
     * @return the expiry month, or null if none was available
     */
    @Nullable
    public Integer getExpiryMonth() {
        return expiryMonth;
    }

    /**
     * Retrieves the card's expiry year.
     *
     * @return the expiry year, or null if none was available
     */
    @Nullable
    public Integer getExpiryYear() {
        return expiryYear;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here defines the parcel layout that the Parcel constructor reads back.
        out.writeString(this.token);
        out.writeString(this.tokenExpirationDate);
        out.writeParcelable(this.billingAddress, flags);
        out.writeString(this.maskedCardNumber);
        out.writeString(this.cardholderName);
        out.writeString(this.cardType);
        out.writeString(this.nickname);
        out.writeByte((byte) (this.isPreferred ? 1 : 0));
        writePositiveIntToParcel(out, this.expiryMonth);
        writePositiveIntToParcel(out, this.expiryYear);
    }

    /**
     * Writes null as -1, which the reader turns back into null; this works because real expiry
     * months and years are positive.
     */
    private void writePositiveIntToParcel(Parcel out, @Nullable Integer value) {
        // because there's no Parcel method for writing a @Nullable int
        out.writeInt(value != null ? value : INVALID_POSITIVE_INT_GUARD);
    }

    @Nullable
    private Integer readPositiveIntFromParcel(Parcel in) {
        // because there's no Parcel method for reading a @Nullable int
        Integer result = in.readInt();
        if (result == INVALID_POSITIVE_INT_GUARD) {
            return null;
        } else {
            return result;
        }
    }

    public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel in) {
            return new CardInfo(in);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };
}
