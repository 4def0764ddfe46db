/*
 * Validates an EditText when it loses focus and shows any error on its TextInputLayout through
 * Util.setError.
 */
package com.valrefen.wallet.sdk;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

final class FocusExitFieldValidator implements View.OnFocusChangeListener {
    private final EditText editText;
    private final TextInputLayout inputLayout;
    private final FieldValidator validator;

    public FocusExitFieldValidator(EditText editText, TextInputLayout inputLayout, FieldValidator validator) {
        this.editText = editText;
        this.inputLayout = inputLayout;
        this.validator = validator;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {

            Context context = editText.getContext();

            String value = editText.getText().toString();
            // Gaining focus does nothing, and a passing value neither sets nor clears an error, so
            // an error already shown stays in place.
            ValidationError error = validator.checkForError(value);
            if (error != null) {
                Util.setError(context, inputLayout, error.getMessage(context.getResources()));
            }
        }
    }
}
