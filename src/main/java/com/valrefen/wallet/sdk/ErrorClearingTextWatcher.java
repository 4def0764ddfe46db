package com.valrefen.wallet.sdk;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Clears the layout's error as soon as its text changes; subclasses call afterTextChanged first.
 */
class ErrorClearingTextWatcher implements TextWatcher {
    private final TextInputLayout layout;

    ErrorClearingTextWatcher(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // ignore
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // ignore
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Also removes the space the layout reserved for the error text. Subclasses must call
        // super to keep this.
        layout.setErrorEnabled(false);
    }
}
