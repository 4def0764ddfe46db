/*
 * Parses expiry text of the form MMYY into a month and a year. It records separately whether the
 * text was empty, so validation can tell missing input from malformed input.
 */
package com.valrefen.wallet.sdk;

import android.text.TextUtils;

final class ExpirationDate {
    private final boolean isEmpty;
    private final Integer expiryMonth;
    private final Integer expiryYear;

    ExpirationDate(String expiryDate) {
        this.isEmpty = TextUtils.isEmpty(expiryDate);

        if (expiryDate.length() == 4) {
            String monthStr = expiryDate.substring(0, 2);
            String yearStr = expiryDate.substring(2, 4);
            Integer tempMonth = Util.tryParseInt(monthStr);
            Integer tempYear = Util.tryParseInt(yearStr);
            // A two-digit year from 1 to 99 becomes 2001 to 2099, so "0725" yields month 7 and
            // year 2025, while "00" stays 0.
            if (tempYear != null && tempYear < 100 && tempYear > 0) {
                tempYear = tempYear + 2000;
            }

            if (tempMonth != null && tempYear != null) {
                this.expiryMonth = tempMonth;
                this.expiryYear = tempYear;
                return;
            }
        }

        // Any other length, or a half that Util.tryParseInt cannot parse, leaves both values null
        // and isValid false.
        this.expiryMonth = null;
        this.expiryYear = null;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public boolean isValid() {
        return expiryMonth != null && expiryYear != null;
    }

    public Integer getExpiryMonth() {
        return expiryMonth;
    }

    public Integer getExpiryYear() {
        return expiryYear;
    }
}
