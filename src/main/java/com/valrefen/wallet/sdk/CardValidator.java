/*
 * Validates card entry data and collects every problem as a ValidationError instead of stopping at
 * the first one. validate runs the field checks in a fixed order. It skips the card number for an
 * existing card, and adds the CVV and postal-code checks only when the ActivityConfig asks for CVV
 * or AVS verification. The single-field checks are package-visible static methods, so
 * ConfirmationFragment can use them alone as FieldValidator method references.
 */
package com.valrefen.wallet.sdk;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class CardValidator {
    /**
     * Accepted card number lengths, inclusive; a 15-character number passes only if
     * Util.isAmexCard accepts it.
     */
    private static final int MIN_CARD_LENGTH = 15;
    private static final int MAX_CARD_LENGTH = 19;

    /**
     * Accepted CVV lengths, inclusive: 3 or 4 characters.
     */
    private static final int MIN_CVV_LENGTH = 3;
    private static final int MAX_CVV_LENGTH = 4;

    public static List<ValidationError> validate(ApiCardInfoPayload payload,
                                                 ActivityConfig cardConfig,
                                                 boolean cardExistsAlready) {

        List<ValidationError> errors = new ArrayList<>();

        if (!cardExistsAlready) {
            // When the card already exists, the number is not checked at all, so a null or empty
            // number adds no error.
            ValidationError error = checkCardNumber(payload.cardNumber);
            if (error != null) {
                errors.add(error);
            }
        }

        ValidationError validationError = checkExpirationDate(payload.expirationDate);
        if (validationError != null) {
            errors.add(validationError);
        }

        validationError = checkCardholderNameError(payload.nameOnCard);
        if (validationError != null) {
            errors.add(validationError);
        }

        // CVV and billing address are only checked when the card config asks for that
        // verification.
        if (cardConfig.requiresCvvVerification()) {
            validationError = checkCvvErrors(payload.cvv);
            if (validationError != null) {
                errors.add(validationError);
            }
        }

        if (cardConfig.requiresAvsVerification()) {
            // AVS adds at most one error, since only the postal code is examined.
            errors.addAll(checkBillingAddressErrors(payload.billingAddress));
        }

        return errors;
    }

    @Nullable
    static ValidationError checkCardNumber(@Nullable String number) {
        if (TextUtils.isEmpty(number)) {
            return ValidationError.CARD_NUMBER_EMPTY;
        }

        int length = number.length();

        if (length < MIN_CARD_LENGTH || length > MAX_CARD_LENGTH) {
            return ValidationError.CARD_NUMBER_INVALID;
        }

        // Only lengths 15 to 19 reach here, and a 15-character number must be recognized as Amex
        // by Util.isAmexCard.
        if (length < 16 && !Util.isAmexCard(number)) {
            return ValidationError.CARD_NUMBER_INVALID;
        }

        if (!Util.passesLuhnCheck(number)) {
            return ValidationError.CARD_NUMBER_INVALID;
        }

        return null;
    }

    @Nullable
    static ValidationError checkCvvErrors(@Nullable String cvv) {
        if (TextUtils.isEmpty(cvv)) {
            return ValidationError.CVV_REQUIRED;
        } else if (cvv.length() < MIN_CVV_LENGTH || cvv.length() > MAX_CVV_LENGTH) {
            return ValidationError.CVV_INVALID;
        } else {
            return null;
        }
    }

    @NonNull
    static List<ValidationError> checkBillingAddressErrors(@Nullable BillingAddress billingAddress) {
        List<ValidationError> errors = new ArrayList<>();

        // A missing address is reported as an invalid postal code, because the postal code is the
        // only part checked.
        if (billingAddress == null) {
            errors.add(ValidationError.POSTAL_CODE_INVALID);
            return errors;
        }

        // Only the postal code is validated
        ValidationError postalError = checkPostalCodeErrors(billingAddress.getPostalCode());

        if (postalError != null) {
            errors.add(postalError);
        }

        return errors;
    }

    static ValidationError checkPostalCodeErrors(@Nullable String postalCode) {
        // Any code of four or more characters passes; its content is not inspected, so "abcd" is
        // accepted.
        if (TextUtils.isEmpty(postalCode) || postalCode.length() < 4) {
            return ValidationError.POSTAL_CODE_INVALID;
        } else {
            return null;
        }
    }

    static ValidationError checkCardholderNameError(@Nullable String cardHolderName) {

        if (TextUtils.isEmpty(cardHolderName)) {
            return ValidationError.CARDHOLDER_NAME_REQUIRED;
        } else {
            return null;
        }
    }

    @Nullable
    static ValidationError checkExpirationDate(@NonNull ExpirationDate expiry) {

        // Empty input gets EXPIRY_DATE_REQUIRED, while non-empty text that did not parse as MMYY
        // gets EXPIRY_INVALID below.
        if (expiry.isEmpty()) {
            return ValidationError.EXPIRY_DATE_REQUIRED;
        }

        Integer year = expiry.getExpiryYear();
        Integer month = expiry.getExpiryMonth();

        // isValid is tested first, so the short-circuit keeps a null year or month from being
        // unboxed into isValidExpirationDate.
        if (!expiry.isValid() || !isValidExpirationDate(year, month)) {
            return ValidationError.EXPIRY_INVALID;
        }

        return null;
    }

    static boolean isValidExpirationDate(int year, int month) {
        if (year < 2015 || year > 3000 || month <= 0 || month > 12) {
            return false;
        }

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added to match the 1-to-12 month. A card passes
        // through the whole of its expiry month: in the current year, any month at or after the
        // current one is accepted.
        int nowMonth = now.get(Calendar.MONTH) + 1;
        int nowYear = now.get(Calendar.YEAR);

        return nowYear <= year && (nowYear != year || month >= nowMonth);
    }
}
