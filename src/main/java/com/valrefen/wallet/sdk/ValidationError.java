/*
 * Enumerates card-entry validation failures and turns each into a localized message through the
 * app's string resources.
 */
package com.valrefen.wallet.sdk;

import android.content.res.Resources;

/** Card field validation errors. */
@SuppressWarnings("unused")
enum ValidationError {
  CARD_NUMBER_INVALID,
  CARD_NUMBER_EMPTY,
  CARDHOLDER_NAME_REQUIRED,
  CVV_REQUIRED,
  CVV_INVALID,
  EXPIRY_DATE_REQUIRED,
  EXPIRY_INVALID,
  POSTAL_CODE_INVALID;

  /**
   * Each constant has its own case, so the "Unknown Error" default is only reached by a constant
   * added without a matching case. The text comes from the Resources passed in, so it follows
   * their locale.
   */
  String getMessage(Resources res) {
    switch (this) {
      case CARD_NUMBER_EMPTY:
        return res.getString(R.string.fpwallet_card_number_required_error);
      case CARD_NUMBER_INVALID:
        return res.getString(R.string.fpwallet_card_number_invalid_error);
      case CARDHOLDER_NAME_REQUIRED:
        return res.getString(R.string.fpwallet_cardholder_name_required_error);
      case CVV_REQUIRED:
        return res.getString(R.string.fpwallet_cvv_required_error);
      case CVV_INVALID:
        return res.getString(R.string.fpwallet_cvv_invalid_error);
      case EXPIRY_DATE_REQUIRED:
        return res.getString(R.string.fpwallet_expiration_required_error);
      case EXPIRY_INVALID:
        return res.getString(R.string.fpwallet_expiration_invalid_error);
      case POSTAL_CODE_INVALID:
        return res.getString(R.string.fpwallet_postalcode_invalid_error);
      default:
        return "Unknown Error";
    }
  }
}
