/*
 * Checks that wallet configuration and card data survive their two transport forms: JSON from the
 * JavaScript side and a Parcel between activities. roundTrip writes a value, rewinds the parcel
 * and reads it through the type's CREATOR, so any field the writer and reader disagree on shows up
 * as a wrong value in the copy. Further tests pin builder defaults, the rule linking purchase and
 * card-add checks, EditTextConfig's lenient parsing and BillingAddress's JSON output.
 */
package com.valrefen.wallet.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13 and the JSON and parcel forms of the wallet's data. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding is required, or the read would start after the written data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void walletConfigIsReadFromJsonAndCarriedAsAParcel() throws Exception {
        // cardElements and purchaseElements are JSON documents held as string values, which is why
        // their quotes are escaped twice.
        ValrefenWalletConfig config = ValrefenWalletConfig.deserialize("key-1", "{"
                + "\"cardElements\": \"{\\\"requireCvvVerification\\\": true, \\\"postalCode\\\": \\\"required\\\"}\","
                + "\"purchaseElements\": \"{\\\"postalCode\\\": \\\"Optional\\\"}\","
                + "\"nicknameAllowed\": true, \"consumerDataServicesURL\": \"https://cds.example/api\"}");

        ValrefenWalletConfig copy = roundTrip(config, ValrefenWalletConfig.CREATOR);

        assertEquals("key-1", copy.getSessionKey());
        assertEquals("https://cds.example/api", copy.getConsumerDataServicesURL());
        assertTrue(copy.allowsNickName());
        assertTrue(copy.getCardConfig().requiresCvvVerification());
        // postalCode "required" turns on address verification for card add.
        assertTrue(copy.getCardConfig().requiresAvsVerification());
        assertFalse(copy.getPurchaseConfig().requiresCvvVerification());
        assertFalse(copy.getPurchaseConfig().requiresAvsVerification());
        // "Optional", written with a capital O, shows the purchase field without making it
        // required, so there is no address check.
        assertTrue(copy.getPurchaseConfig().getPostalCodeEditTextConfig().isVisible());
    }

    @Test
    public void absentJsonKeysKeepTheDefaults() throws Exception {
        // An empty session key comes back from getSessionKey as null.
        ValrefenWalletConfig config = ValrefenWalletConfig.deserialize("", "{}");

        assertNull(config.getSessionKey());
        assertNull(config.getConsumerDataServicesURL());
        assertFalse(config.allowsNickName());
        // assertSame: absent configs reuse the DEFAULT instance rather than equal copies.
        assertSame(ActivityConfig.DEFAULT, config.getCardConfig());
        assertSame(ActivityConfig.DEFAULT, config.getPurchaseConfig());
        assertFalse(ActivityConfig.DEFAULT.requiresCvvVerification());
        assertFalse(ActivityConfig.DEFAULT.getPostalCodeEditTextConfig().isVisible());
        assertFalse(ActivityConfig.deserialize("{}").requiresCvvVerification());
    }

    @Test
    public void purchaseMayAskCvvOrAvsOnlyWhenCardAddDoes() {
        ActivityConfig cvv = ActivityConfig.builder().setRequireCvvVerification(true).build();
        ActivityConfig avs = ActivityConfig.builder().setPostalCodeEditTextConfig(EditTextConfig.REQUIRED).build();

        // A purchase screen may ask for CVV or address verification only if card add asks for it
        // too; build throws IllegalStateException otherwise, and both asking for the postal code
        // is allowed.
        assertThrows(IllegalStateException.class, () -> ValrefenWalletConfig.builder().setOnPurchaseConfig(cvv).build());
        assertThrows(IllegalStateException.class,
                () -> ValrefenWalletConfig.builder().setOnCardAddConfig(cvv).setOnPurchaseConfig(avs).build());
        ValrefenWalletConfig.builder().setOnCardAddConfig(avs).setOnPurchaseConfig(avs).build();
    }

    @Test
    public void editTextConfigIsReadIgnoringCaseAndFallsBackToGone() {
        assertSame(EditTextConfig.GONE, EditTextConfig.deserialize(null));
        assertSame(EditTextConfig.OPTIONAL, EditTextConfig.deserialize("optional"));
        assertSame(EditTextConfig.REQUIRED, EditTextConfig.deserialize("REQUIRED"));
        assertSame(EditTextConfig.GONE, EditTextConfig.deserialize("sometimes"));
    }

    @Test
    public void cardInfoIsReadFromJsonAndCarriedAsAParcel() throws Exception {
        CardInfo card = new CardInfo("{\"token\": \"t-1\", \"maskedCardNumber\": \"****1111\", \"nameOnCard\": \"Ada\","
                + "\"cardType\": \"VISA\", \"isPreferred\": true, \"expiryMonth\": 4, \"expiryYear\": 2031,"
                + "\"billingAddress\": {\"postalCode\": \"94107\", \"city\": \"San Francisco\"}}");

        CardInfo copy = roundTrip(card, CardInfo.CREATOR);

        assertEquals("t-1", copy.getToken());
        assertEquals("Ada", copy.getCardholderName());
        assertTrue(copy.isPreferred());
        // Expiry month and year come back boxed, so an absent value can be null, as the bare card
        // shows.
        assertEquals(4, (int) copy.getExpiryMonth());
        assertEquals(2031, (int) copy.getExpiryYear());
        assertEquals("San Francisco", copy.getBillingAddress().getCity());
        assertNull(copy.getNickname());

        // An empty string where an address object is expected gives an empty BillingAddress, and
        // absent fields give null expiry and false isPreferred.
        CardInfo bare = roundTrip(new CardInfo("{\"billingAddress\": \"\"}"), CardInfo.CREATOR);
        assertNull(bare.getExpiryMonth());
        assertNull(bare.getExpiryYear());
        assertFalse(bare.isPreferred());
        assertEquals(new BillingAddress(), bare.getBillingAddress());
    }

    @Test
    public void billingAddressLeavesEmptyFieldsOutOfJson() throws Exception {
        BillingAddress address = BillingAddress.deserialize("{\"street1\": \"1 Main St\", \"street2\": \"\", \"country\": \"US\"}");

        // The empty street2 is dropped, and the string comparison also pins key order, street1
        // before country, which Android's JSONObject keeps in insertion order.
        assertEquals("{\"street1\":\"1 Main St\",\"country\":\"US\"}", address.serialize().toString());
        assertEquals(address, roundTrip(address, BillingAddress.CREATOR));
        // Unequal to an empty address, so equals compares the fields.
        assertFalse(address.equals(new BillingAddress()));
    }
}
