/*
 * Keeps an MM/YY expiry field in shape as the user types by padding or trimming the month and
 * marking a slash span on the second character. onTextChanged records whether the edit added
 * characters, and afterTextChanged uses that to choose its correction.
 */
package com.valrefen.wallet.sdk;

import android.text.Editable;
import android.text.Spanned;

import com.google.android.material.textfield.TextInputLayout;

final class ExpirySlasherTextWatcher extends ErrorClearingTextWatcher {
    @SuppressWarnings("FieldCanBeLocal")
    boolean charsWereAdded;

    public ExpirySlasherTextWatcher(TextInputLayout layout) {
        super(layout);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
        // ignore
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        charsWereAdded = count > before;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        
        // A lone digit from 2 to 9 can only be a one-digit month, so "3" becomes "03".
        if (s.length() == 1) {
            // check if first digit of month is higher than 1, i.e.,
            // matches /[2-9]/
            if(Character.getNumericValue(s.charAt(0)) > 1) {
                s.insert(0, "0"); // this handles the month only having one digit
            }
        } else if (charsWereAdded && s.length() == 2) {
            Integer month = Util.tryParseInt(s.subSequence(0,2).toString());
            if (month != null) {
                // Typed "00" drops its first zero, leaving "0"; typed "15" becomes "015", month 01
                // with the 5 starting the year.
                if (month == 0) {
                    s.delete(0, 1);
                } else if (month > 12) {
                    s.insert(0, "0");
                }
            }
        } else if (!charsWereAdded && s.length() >= 2) {
            // After a deletion, a leading pair above 12 is split in the same way by prepending 0.
            Integer month = Util.tryParseInt(s.subSequence(0, 2).toString());
            if (month != null && month > 12) {
                s.insert(0, "0");
            }
        }
        
        int length = s.length();

        StringSpan[] spans = s.getSpans(0, length, StringSpan.class);
        for (StringSpan span :
                spans) {
            s.removeSpan(span);
        }
        
        // The slash span sits on the second month character, at index 1.
        if(length >= 2) {
            s.setSpan(StringSpan.createSlashSpan(), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
