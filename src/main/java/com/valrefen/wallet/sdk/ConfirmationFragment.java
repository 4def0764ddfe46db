/*
 * Shows a confirmation screen for a saved card and can ask for its CVV and postal code before
 * handing them back. newInstance packs the wallet config and CardInfo into the arguments.
 * onCreateView reads them to choose which fields to show and to build the message. The save button
 * validates the visible fields and passes the card and the entered text to the host through
 * ConfirmationCallbacks. Each field is also checked when it loses focus.
 */
package com.valrefen.wallet.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

public final class ConfirmationFragment extends Fragment {

    /**
     * Implemented by the hosting Activity, which receives the card and the raw entered text once
     * validation passes.
     */
    interface ConfirmationCallbacks {
        void returnPayment(CardInfo card, @Nullable String cvv, @Nullable String postalCode);
    }

    private ConfirmationCallbacks callbacks;

    private TextView confirmationTextView;

    private TextInputLayout cvvTextInputLayout;
    private EditText cvvEditText;
    private TextInputLayout postalCodeTextInputLayout;
    private EditText postalCodeEditText;
    private Button saveButton;

    public ConfirmationFragment() {
        // required no-arg constructor
    }

    static ConfirmationFragment newInstance(ValrefenWalletConfig config, CardInfo cardInfo) {
        ConfirmationFragment fragment = new ConfirmationFragment();

        // Arguments are set only when a config is given, and onCreateView reads both values from
        // them, so they must be present by then.
        if (config != null) {
            Bundle args = new Bundle();
            args.putParcelable(ValrefenConstants.EXTRA_WALLET_CONFIG, config);
            args.putParcelable(ValrefenConstants.EXTRA_CARD_INFO, cardInfo);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ConfirmationCallbacks, or this cast throws
        // ClassCastException on attach.
        callbacks = (ConfirmationCallbacks) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.fpwallet_confirm_card_activity_title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fpwallet_fragment_confirmation, container, false);

        confirmationTextView = view.findViewById(R.id.tv_confirmation);
        cvvEditText = view.findViewById(R.id.et_cvv);
        cvvTextInputLayout = view.findViewById(R.id.til_cvv);
        postalCodeEditText = view.findViewById(R.id.et_postalcode);
        postalCodeTextInputLayout = view.findViewById(R.id.til_postalcode);
        saveButton = view.findViewById(R.id.save_button);

        final Bundle args = getArguments();

        ValrefenWalletConfig walletConfig = args.getParcelable(ValrefenConstants.EXTRA_WALLET_CONFIG);
        final CardInfo card = args.getParcelable(ValrefenConstants.EXTRA_CARD_INFO);

        final ActivityConfig purchaseActivityConfig = walletConfig.getPurchaseConfig();
        boolean showCvvField = purchaseActivityConfig.requiresCvvVerification();
        // The CVV field depends on the purchase config requiring CVV verification, while the
        // postal code field follows its edit-text visibility rather than the AVS flag.
        boolean showPostalCodeField = purchaseActivityConfig.getPostalCodeEditTextConfig().isVisible();

        int cvvFieldVisibility = showCvvField ? View.VISIBLE : View.GONE;
        int postalCodeVisibility = showPostalCodeField ? View.VISIBLE : View.GONE;

        cvvEditText.setVisibility(cvvFieldVisibility);
        cvvTextInputLayout.setVisibility(cvvFieldVisibility);
        postalCodeEditText.setVisibility(postalCodeVisibility);
        postalCodeTextInputLayout.setVisibility(postalCodeVisibility);

        String cardName = card.getNickname();
        Resources r = getResources();
        // Without a nickname, the confirmation text names the card with the generic card string.
        if (cardName == null) {
            cardName = r.getString(R.string.fpwallet_card);
        }

        confirmationTextView.setText(String.format(r.getString(R.string.fpwallet_confirmation_card_string), cardName));

        attachListenersAndWatchers();

        saveButton.setOnClickListener(saveView -> {

            String cvv = cvvEditText.getText().toString();
            String postalCode = postalCodeEditText.getText().toString();

            boolean cvvError = fieldFailedValidation(cvv, cvvTextInputLayout, CardValidator::checkCvvErrors);
            boolean postalCodeError = fieldFailedValidation(postalCode, postalCodeTextInputLayout, CardValidator::checkPostalCodeErrors);

            // Both validations run before this test, so every invalid visible field shows its
            // error at once. Hidden fields count as passing, and their text is still passed as
            // read.
            if (!cvvError & !postalCodeError) {
                callbacks.returnPayment(card, cvv, postalCode);
            }
        });

        return view;
    }

    private boolean fieldFailedValidation(String fieldValue, TextInputLayout layout, FieldValidator validator) {

        // A field that is not visible is never validated and counts as passing.
        if (layout.getVisibility() == View.VISIBLE) {
            ValidationError error = validator.checkForError(fieldValue);
            if (error != null) {
                Util.setError(getContext(), layout, error.getMessage(getResources()));
                return true;
            }
        }

        postalCodeTextInputLayout.setErrorEnabled(false);
        return false;
    }

    private void attachListenersAndWatchers() {

        // Each field gets an ErrorClearingTextWatcher and a FocusExitFieldValidator that uses the
        // same CardValidator check as the save button, so a field is checked both when it is left
        // and on save.
        cvvEditText.addTextChangedListener(new ErrorClearingTextWatcher(cvvTextInputLayout));
        postalCodeEditText.addTextChangedListener(new ErrorClearingTextWatcher(postalCodeTextInputLayout));

        cvvEditText.setOnFocusChangeListener(new FocusExitFieldValidator(cvvEditText, cvvTextInputLayout, CardValidator::checkCvvErrors));
        postalCodeEditText.setOnFocusChangeListener(new FocusExitFieldValidator(postalCodeEditText, postalCodeTextInputLayout, CardValidator::checkPostalCodeErrors));
    }
}
