/*
 * Fields are filled directly by the caller; serialize turns them into the add or update body,
 * splitting the expiration date into expiryMonth and expiryYear and nesting the address as an
 * object. isPreferred is written even when unset, as false, so an empty payload serializes to
 * {"isPreferred":false}.
 */
package com.valrefen.wallet.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card that an add or an update sends; absent fields are left out of the JSON body.
 */
final class ApiCardInfoPayload {
    String cardNumber;
    ExpirationDate expirationDate;
    String nameOnCard;
    String cvv;
    BillingAddress billingAddress;
    String nickname;
    boolean isPreferred;

    JSONObject serialize() throws JSONException {
        final JSONObject json = new JSONObject();
        json.putOpt("cardNumber", cardNumber);
        if (expirationDate != null) {
            json.putOpt("expiryMonth", expirationDate.getExpiryMonth());
            json.putOpt("expiryYear", expirationDate.getExpiryYear());
        }
        json.putOpt("nameOnCard", nameOnCard);
        json.putOpt("cvv", cvv);
        if (billingAddress != null) {
            json.put("billingAddress", billingAddress.serialize());
        }
        json.putOpt("nickname", nickname);
        json.put("isPreferred", isPreferred);
        return json;
    }
}
