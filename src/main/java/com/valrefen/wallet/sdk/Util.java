/*
 * Static helpers used across the SDK: string comparison, URL and number formatting, Luhn and Amex
 * checks, expiry validation, error display and activity liveness.
 */
package com.valrefen.wallet.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

@SuppressWarnings({"WeakerAccess"})
final class Util {
  // Null and empty count as equal, so strEquals(null, "") is true; otherwise plain equals is used.
  static boolean strEquals(String a, String b) {
    if (TextUtils.isEmpty(a)) {
      return TextUtils.isEmpty(b);
    }

    return a.equals(b);
  }

  static String ensureTrailingSlash(final String url) {
    if (!url.endsWith("/")) {
      return url + "/";
    } else {
      return url;
    }
  }

  static boolean passesLuhnCheck(String text) {
    if (text.isEmpty()) {
      return false;
    }

    // Row 0 keeps a digit; row 1 doubles it and sums the result's digits, so 7 becomes 14 and then
    // 5.
    final int[][] sumTable = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
                              {0, 2, 4, 6, 8, 1, 3, 5, 7, 9}};

    int sum = 0, flip = 0;

    final CharacterIterator iter = new StringCharacterIterator(text);
    // Digits are walked from the right, alternating rows; for "18", 8 adds 8 and 1 doubled adds 2,
    // and the sum 10 passes.
    int ch = iter.last();

    while (ch != CharacterIterator.DONE) {
      // Any non-digit, including a space, fails the whole check.
      if (!Character.isDigit((char) ch)) {
        return false;
      }

      sum += sumTable[flip++ & 0x1][(ch - '0')];

      ch = iter.previous();
    }

    return sum % 10 == 0;
  }

  @SuppressWarnings("UnusedReturnValue")
  static Integer tryParseInt(final String s) {
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException ignored) {
      //Suppress
    }

    return null;
  }

  @SuppressWarnings("WeakerAccess")
  static void setError(Context context, final TextInputLayout field, final String errorMsg) {
    final boolean hasError = !TextUtils.isEmpty(errorMsg);

    if (field != null) {
      field.setErrorEnabled(hasError);
      field.setError(errorMsg);
    } else if (hasError) {
      Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
    }
  }

  @SuppressWarnings("unused")
  static boolean hasValidExpiry(final CardInfo card) {
    return CardValidator.isValidExpirationDate(card.getExpiryYear(), card.getExpiryMonth());
  }

  static String getLastTwoDigits(final int digits) {
    final String result;

    // 2025 gives "25", 7 gives "07", and any negative value gives "??".
    if (digits >= 0) {
      final String sDigits = String.valueOf(digits);

      if (sDigits.length() >= 2) {
        result = sDigits.substring(sDigits.length() - 2);
      } else if (sDigits.length() == 1) {
        result = "0" + sDigits;
      } else {
        //Invalid digits string length
        result = "??";
      }
    } else {
      result = "??";
    }

    return result;
  }

  static boolean isAmexCard(final CharSequence cardNum) {
    // True for any non-empty number of at most 15 characters starting with 3.
    return cardNum.length() > 0 && cardNum.length() <= 15 && cardNum.charAt(0) == '3';
  }

  static boolean isActivityValid(Activity activity) {
    return (activity != null && !activity.isDestroyed() && !activity.isFinishing());
  }
}
