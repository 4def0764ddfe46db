/*
 * Pins CardValidator's rules case by case: card number length, prefix and Luhn checksum; CVV,
 * postal code and cardholder name lengths; expiry parsing against the current month; and which
 * checks validate runs for a given ActivityConfig. The single checks return null on a pass and a
 * ValidationError otherwise.
 */
package com.valrefen.wallet.sdk;

import static com.valrefen.wallet.sdk.ValidationError.CARDHOLDER_NAME_REQUIRED;
import static com.valrefen.wallet.sdk.ValidationError.CARD_NUMBER_EMPTY;
import static com.valrefen.wallet.sdk.ValidationError.CARD_NUMBER_INVALID;
import static com.valrefen.wallet.sdk.ValidationError.CVV_INVALID;
import static com.valrefen.wallet.sdk.ValidationError.CVV_REQUIRED;
import static com.valrefen.wallet.sdk.ValidationError.EXPIRY_DATE_REQUIRED;
import static com.valrefen.wallet.sdk.ValidationError.EXPIRY_INVALID;
import static com.valrefen.wallet.sdk.ValidationError.POSTAL_CODE_INVALID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CardValidatorTest {

    @Test
    public void cardNumberNeedsLengthAmexPrefixForFifteenDigitsAndLuhn() {
        assertEquals(CARD_NUMBER_EMPTY, CardValidator.checkCardNumber(""));
        // Fourteen and twenty digits both fail, while nineteen digits pass at the end of this
        // test, so lengths 15 to 19 are accepted.
        assertEquals(CARD_NUMBER_INVALID, CardValidator.checkCardNumber("42424242424242"));
        assertEquals(CARD_NUMBER_INVALID, CardValidator.checkCardNumber("42424242424242424242"));
        assertEquals(CARD_NUMBER_INVALID, CardValidator.checkCardNumber("424242424242424"));
        assertNull(CardValidator.checkCardNumber("378282246310005"));
        // Luhn example: in 4111111111111111 the eight undoubled 1s add 8, the doubled digits add 7
        // times 2 plus 8 for the leading 4, total 30, a multiple of 10; ending in 2 makes it 31
        // and fails.
        assertEquals(CARD_NUMBER_INVALID, CardValidator.checkCardNumber("4111111111111112"));
        assertEquals(CARD_NUMBER_INVALID, CardValidator.checkCardNumber("4111-1111-1111-111"));
        assertNull(CardValidator.checkCardNumber("4111111111111111"));
        assertNull(CardValidator.checkCardNumber("6011000990139424009"));
    }

    @Test
    public void cvvPostalCodeAndNameRules() {
        assertEquals(CVV_REQUIRED, CardValidator.checkCvvErrors(""));
        assertEquals(CVV_INVALID, CardValidator.checkCvvErrors("12"));
        assertEquals(CVV_INVALID, CardValidator.checkCvvErrors("12345"));
        assertNull(CardValidator.checkCvvErrors("123"));
        // CVVs of three or four digits pass; two or five fail, and empty counts as missing.
        assertNull(CardValidator.checkCvvErrors("1234"));

        assertEquals(POSTAL_CODE_INVALID, CardValidator.checkPostalCodeErrors(null));
        assertEquals(POSTAL_CODE_INVALID, CardValidator.checkPostalCodeErrors("123"));
        // Four characters are enough and three are not; a missing billing address yields only the
        // postal code error.
        assertNull(CardValidator.checkPostalCodeErrors("1234"));
        assertEquals(Collections.singletonList(POSTAL_CODE_INVALID), CardValidator.checkBillingAddressErrors(null));

        assertEquals(CARDHOLDER_NAME_REQUIRED, CardValidator.checkCardholderNameError(""));
        assertNull(CardValidator.checkCardholderNameError("A"));
    }

    @Test
    public void expiryIsRequiredParseableInRangeAndNotPast() {
        Calendar now = Calendar.getInstance();
        // yy is the last two digits of the year, e.g. 2031 gives 31; Calendar months start at 0,
        // hence the + 1, so April gives 04. The shifted copy below rolls the year too, so in
        // January 2031 lastMonth is 1230.
        String yy = String.valueOf(now.get(Calendar.YEAR)).substring(2);
        String thisMonth = String.format("%02d", now.get(Calendar.MONTH) + 1);
        Calendar before = (Calendar) now.clone();
        before.add(Calendar.MONTH, -1);
        String lastMonth = String.format("%02d%s", before.get(Calendar.MONTH) + 1,
                String.valueOf(before.get(Calendar.YEAR)).substring(2));

        assertEquals(EXPIRY_DATE_REQUIRED, CardValidator.checkExpirationDate(new ExpirationDate("")));
        assertEquals(EXPIRY_INVALID, CardValidator.checkExpirationDate(new ExpirationDate("ab" + yy)));
        assertEquals(EXPIRY_INVALID, CardValidator.checkExpirationDate(new ExpirationDate("13" + yy)));
        assertEquals(EXPIRY_INVALID, CardValidator.checkExpirationDate(new ExpirationDate("0100")));
        assertEquals(EXPIRY_INVALID, CardValidator.checkExpirationDate(new ExpirationDate(lastMonth)));
        // The current month still passes, so a card stays valid through its expiry month, while
        // last month fails.
        assertNull(CardValidator.checkExpirationDate(new ExpirationDate(thisMonth + yy)));
    }

    @Test
    public void validateAsksCvvAndAddressOnlyWhenConfiguredAndSkipsAnExistingNumber() {
        ApiCardInfoPayload payload = new ApiCardInfoPayload();
        payload.cardNumber = "4111111111111112";
        payload.expirationDate = new ExpirationDate("12" + (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100);
        payload.nameOnCard = "Ada Lovelace";
        ActivityConfig asksAll = ActivityConfig.builder().setRequireCvvVerification(true)
                .setPostalCodeEditTextConfig(EditTextConfig.REQUIRED).build();

        // With the number checked, only its Luhn failure appears; DEFAULT asks for neither CVV nor
        // postal code, and true skips the number check entirely.
        assertEquals(Collections.singletonList(CARD_NUMBER_INVALID), CardValidator.validate(payload, ActivityConfig.DEFAULT, false));
        assertEquals(Collections.emptyList(), CardValidator.validate(payload, ActivityConfig.DEFAULT, true));
        // Asking for both adds CVV_REQUIRED for the unset CVV and then POSTAL_CODE_INVALID for the
        // missing address, in that order.
        assertEquals(Arrays.asList(CVV_REQUIRED, POSTAL_CODE_INVALID), CardValidator.validate(payload, asksAll, true));
    }
}
