/*
 * Checks the card form's text helpers on their own, outside the wallet screens: ExpirationDate
 * parsing, the watcher that normalises the expiry month, and the watcher that groups card digits.
 * field wires the watcher under test to a new TextInputLayout on a themed EditText. type feeds one
 * character per edit so that the watcher reacts to each keystroke. spanStarts reads where
 * StringSpan marks sit, because grouping gaps and the expiry slash are drawn as spans rather than
 * inserted as characters.
 */
package com.valrefen.wallet.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class TextFormattingTest {

    private static EditText field(Function<TextInputLayout, TextWatcher> watcher) {
        // The application context is wrapped in the library's FPWalletTheme so the TextInputLayout
        // can be built with the theme attributes it needs.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.FPWalletTheme);
        EditText editText = new EditText(context);
        // The layout is never attached to the EditText; it is only handed to the watcher's
        // constructor.
        editText.addTextChangedListener(watcher.apply(new TextInputLayout(context)));
        return editText;
    }

    /** Types one character at a time, as the keyboard does. */
    private static String type(EditText editText, String keys) {
        for (char key : keys.toCharArray()) {
            editText.append(String.valueOf(key));
        }
        return editText.getText().toString();
    }

    /**
     * Returns the span start offsets separated by spaces, for example "3 7 11 15", or an empty
     * string when there are no spans.
     */
    private static String spanStarts(Editable text) {
        StringBuilder starts = new StringBuilder();
        for (StringSpan span : text.getSpans(0, text.length(), StringSpan.class)) {
            starts.append(text.getSpanStart(span)).append(' ');
        }
        return starts.toString().trim();
    }

    @Test
    public void expirationDateParsesMmYyInto20Yy() {
        // "0527" splits into month 05 and year 27, which becomes 2027.
        ExpirationDate date = new ExpirationDate("0527");
        assertEquals(5, (int) date.getExpiryMonth());
        assertEquals(2027, (int) date.getExpiryYear());
        // A "00" year yields 0, not 2000. Three characters or non-digits are invalid, and ""
        // counts as empty.
        assertEquals(0, (int) new ExpirationDate("0500").getExpiryYear());
        assertFalse(new ExpirationDate("527").isValid());
        assertFalse(new ExpirationDate("ab27").isValid());
        assertTrue(new ExpirationDate("").isEmpty());
    }

    @Test
    public void expirySlasherNormalisesTheMonthAndDrawsTheSlash() {
        // A lone 5 can only mean May, so it becomes "05". A lone 1 may begin 10 to 12, so it is
        // left alone.
        assertEquals("05", type(field(ExpirySlasherTextWatcher::new), "5"));
        assertEquals("1", type(field(ExpirySlasherTextWatcher::new), "1"));
        // A second 0 is dropped, since month 00 does not exist. Typing 13 or 14 becomes month 01
        // followed by the next digit.
        assertEquals("0", type(field(ExpirySlasherTextWatcher::new), "00"));
        assertEquals("013", type(field(ExpirySlasherTextWatcher::new), "13"));
        assertEquals("014", type(field(ExpirySlasherTextWatcher::new), "14"));

        EditText deleting = field(ExpirySlasherTextWatcher::new);
        deleting.setText("0145");
        // Deleting the leading zero does not stick: the text stays "0145".
        deleting.getText().delete(0, 1);
        assertEquals("0145", deleting.getText().toString());

        EditText slashed = field(ExpirySlasherTextWatcher::new);
        type(slashed, "1227");
        // For "1227", the slash is one span starting at offset 1, under the month's last digit.
        assertEquals("1", spanStarts(slashed.getText()));
    }

    @Test
    public void cardNumberIsGroupedInFoursOrFourSixFiveForAmex() {
        EditText visa = field(CreditCardSpacerTextWatcher::new);
        type(visa, "4111111111111111");
        // Sixteen digits group 4-4-4-4, with spans on the last digit of each group; a 15-digit
        // Amex number groups 4-6-5, giving spans at 3 and 9.
        assertEquals("3 7 11 15", spanStarts(visa.getText()));

        EditText amex = field(CreditCardSpacerTextWatcher::new);
        type(amex, "378282246310005");
        assertEquals("3 9", spanStarts(amex.getText()));
    }
}
