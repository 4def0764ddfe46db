/*
 * Formats a card number field by marking break spans in the text without changing its characters.
 * After each edit it removes its old StringSpan marks. It then places new ones at every fourth
 * character, or at the 4th and 10th when Util.isAmexCard accepts the text.
 */
package com.valrefen.wallet.sdk;

import android.text.Editable;
import android.text.Spanned;

import com.google.android.material.textfield.TextInputLayout;

final class CreditCardSpacerTextWatcher extends ErrorClearingTextWatcher {
    // break spans after every fourth character
    private static final int[] NORMAL_SPACE_INDICES = {
            4, 8, 12, 16, 20, 24
    };

    // Amex have 15 digits, so are formatted in groups of {4, 6, 5}
    private static final int[] AMEX_SPACE_INDICES = {
            4, 10
    };

    public CreditCardSpacerTextWatcher(TextInputLayout layout) {
        super(layout);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
        // ignore
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // ignore
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        StringSpan[] spans = s.getSpans(0, s.length(), StringSpan.class);
        // Old spans are removed first so that marks from a longer earlier value, or from the other
        // grouping, do not remain.
        for (StringSpan span : spans) {
            s.removeSpan(span);
        }

        int length = s.length();
        boolean isAmex = Util.isAmexCard(s);
        int[] spaceIndices = (isAmex) ? AMEX_SPACE_INDICES : NORMAL_SPACE_INDICES;
        insertSpans(s, spaceIndices, length);
    }

    private void insertSpans(Editable s, int[] spaceIndices, int length) {
        for (int dividerPosition : spaceIndices) {
            if (dividerPosition <= length) {
                // The span covers the last character of a group; for an 8-character number, spans
                // sit on indices 3 and 7.
                s.setSpan(StringSpan.createBreakSpan(), dividerPosition - 1, dividerPosition,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
