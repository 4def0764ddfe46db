/*
 * Shows the form for adding a new card or editing a saved one, and hands the result to the hosting
 * Activity through CardEditCallbacks. newInstance packs the wallet config and an optional card
 * into the arguments. onCreateView reads them back, wires watchers and focus validators, applies
 * the config and fills the fields. A card counts as existing only when it has a token. On save,
 * the fields become an ApiCardInfoPayload that CardValidator checks. The fragment then either
 * marks the failing fields or asks the host to add or edit the card. isCardAdd, set while filling
 * the form, controls whether the camera menu item is shown.
 */
package com.valrefen.wallet.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Locale;

public final class CardEditFragment extends Fragment {
    private ValrefenWalletConfig config;
    private CardEditCallbacks callbacks;
    private CardInfo cardInfo;
    private boolean isCardAdd;
    private ImageView cardImageView;
    private EditText cardNumberEditText;
    private EditText cardholderNameEditText;
    private EditText expirationEditText;
    private EditText cvvEditText;
    private EditText postalCodeEditText;
    private TextInputLayout cardNumberTextInputLayout;
    private TextInputLayout cardholderNameTextInputLayout;
    private TextInputLayout expirationTextInputLayout;
    private TextInputLayout cvvTextInputLayout;
    private TextInputLayout postalCodeTextInputLayout;
    private EditText nicknameEditText;
    private CheckBox isPreferredCheckbox;
    private Button saveButton, removeButton;

    /**
     * Arguments are set only when config is non-null, and the card is stored only alongside it.
     * generalConfig and the save click both dereference config, so callers must supply it.
     */
    static CardEditFragment newInstance(ValrefenWalletConfig config, CardInfo cardInfo) {
        final CardEditFragment cardEditFragment = new CardEditFragment();
        if (config != null) {
            final Bundle bundle = new Bundle();
            bundle.putParcelable(ValrefenConstants.EXTRA_WALLET_CONFIG, config);
            if (cardInfo != null) {
                bundle.putParcelable(ValrefenConstants.EXTRA_CARD_INFO, cardInfo);
            }
            cardEditFragment.setArguments(bundle);
        }
        return cardEditFragment;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement CardEditCallbacks; any other context makes this cast throw
        // ClassCastException.
        callbacks = (CardEditCallbacks) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        if(activity != null){
            // The title follows the token, not just the card: a card without a token gets the add
            // title.
            activity.setTitle(getExistingToken() != null ?
                    R.string.fpwallet_edit_card_activity_title :
                    R.string.fpwallet_add_card_activity_title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fpwallet_fragment_card, container, false);

        cardImageView = view.findViewById(R.id.iv_credit_card);
        cardNumberEditText = view.findViewById(R.id.et_card_number);
        cardholderNameEditText = view.findViewById(R.id.et_cardholder_name);
        expirationEditText = view.findViewById(R.id.et_expiration);
        cvvEditText = view.findViewById(R.id.et_cvv);
        postalCodeEditText = view.findViewById(R.id.et_postalcode);
        nicknameEditText = view.findViewById(R.id.et_nickname);
        isPreferredCheckbox = view.findViewById(R.id.cb_isPreferred);

        //Input Layouts
        cardNumberTextInputLayout = view.findViewById(R.id.til_card_number);
        cardholderNameTextInputLayout = view.findViewById(R.id.til_cardholder_name);
        expirationTextInputLayout = view.findViewById(R.id.til_expiration);
        cvvTextInputLayout = view.findViewById(R.id.til_cvv);
        postalCodeTextInputLayout = view.findViewById(R.id.til_postalcode);

        saveButton = view.findViewById(R.id.save_button);
        removeButton = view.findViewById(R.id.remove_button);

        // Replaces the expiration layout's hint with the accessible hint string whenever a child
        // sends an accessibility event.
        expirationTextInputLayout.setAccessibilityDelegate(new AccessibilityDelegate(expirationTextInputLayout));

        final Bundle bundle = getArguments();
        if(bundle != null){
            config = bundle.getParcelable(ValrefenConstants.EXTRA_WALLET_CONFIG);
            cardInfo = bundle.getParcelable(ValrefenConstants.EXTRA_CARD_INFO);
        }

        // Watchers are attached before updateCardInfoUI fills the fields, so they also run on the
        // prefilled text.
        attachTextWatchers();
        attachFocusListeners();

        generalConfig(config);
        updateCardInfoUI();

        // With no existing token, the payload includes the typed card number and validation runs
        // in add mode. On success, the raw CVV and postal code text is passed even when those
        // fields are hidden.
        saveButton.setOnClickListener(v -> {
            final String existingToken = getExistingToken();
            ApiCardInfoPayload payload = getPayload(existingToken == null);
            List<ValidationError> errors = CardValidator.validate(payload, config.getCardConfig(), existingToken != null);
            if (!errors.isEmpty()) {
                highlightErrors(errors);
            } else {
                callbacks.requestAddOrEditCard(
                        payload,
                        existingToken,
                        cvvEditText.getText().toString(),
                        postalCodeEditText.getText().toString());
            }
        });
        // Does nothing when there is no card, as in add mode.
        removeButton.setOnClickListener(v -> {
            if (cardInfo!=null){
                callbacks.removeCard(cardInfo);
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(Util.isActivityValid(getActivity())){
            // Rebuilds the menu so the camera item's visibility reflects the current isCardAdd.
            getActivity().invalidateOptionsMenu();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps the host's items out, so item 0 is always the camera action from
        // this menu.
        menu.clear();
        inflater.inflate(R.menu.fpwallet_wallet_menu_camera, menu);

        final MenuItem cameraItem = menu.getItem(0);
        cameraItem.setVisible(isCardAdd);
        final Resources res = getResources();
        if (res.getBoolean(R.bool.FPWALLET_tint_toolbar_icons)) {
            final int color = res.getColor(R.color.FPWALLET_toolbarIconColor);
            menu.getItem(0).getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Touches the form's views through updateCardInfoUI, so it may only be called after
     * onCreateView.
     */
    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
        updateCardInfoUI();
    }

    private void updateCardInfoUI() {
        if (cardInfo == null) {
            configureForNewCard();
        } else {
            // May be set back to true when configureForExistingCard finds no token and falls back
            // to configureForNewCard.
            isCardAdd = false;
            configureForExistingCard(cardInfo);
        }
    }

    private void highlightErrors(List<ValidationError> errors) {
        // Earlier errors are cleared before the new list is applied. Error types without a case
        // below are ignored.
        cardNumberTextInputLayout.setErrorEnabled(false);
        expirationTextInputLayout.setErrorEnabled(false);
        cvvTextInputLayout.setErrorEnabled(false);
        postalCodeTextInputLayout.setErrorEnabled(false);

        for (ValidationError error : errors) {
            String errorMessage = error.getMessage(getResources());
            switch (error) {
                case CARD_NUMBER_EMPTY:
                    Util.setError(getContext(), cardNumberTextInputLayout, errorMessage);
                    break;
                case CARD_NUMBER_INVALID:
                    Util.setError(getContext(), cardNumberTextInputLayout, errorMessage);
                    break;
                case CARDHOLDER_NAME_REQUIRED:
                    Util.setError(getContext(), cardholderNameTextInputLayout, errorMessage);
                    break;
                case CVV_REQUIRED:
                    Util.setError(getContext(), cvvTextInputLayout, errorMessage);
                    break;
                case CVV_INVALID:
                    Util.setError(getContext(), cvvTextInputLayout, errorMessage);
                    break;
                case EXPIRY_DATE_REQUIRED:
                    Util.setError(getContext(), expirationTextInputLayout, errorMessage);
                    break;
                case EXPIRY_INVALID:
                    Util.setError(getContext(), expirationTextInputLayout, errorMessage);
                    break;
                case POSTAL_CODE_INVALID:
                    Util.setError(getContext(), postalCodeTextInputLayout, errorMessage);
                    break;
            }
        }
    }


    /**
     * The card number is sent only for new cards, because an existing card's field shows the
     * masked number. The CVV is sent only when the config requires it. A billing address is
     * attached only when a postal code was typed.
     */
    private ApiCardInfoPayload getPayload(boolean isNewCard) {
        final ApiCardInfoPayload card = new ApiCardInfoPayload();
        final String postalCode = postalCodeEditText.getText().toString();
        if (!TextUtils.isEmpty(postalCode)) {
            final BillingAddress billingAddress = new BillingAddress();
            billingAddress.setPostalCode(postalCode);
            card.billingAddress = billingAddress;
        }

        card.expirationDate = new ExpirationDate(expirationEditText.getText().toString());

        if (isNewCard) {
            card.cardNumber = cardNumberEditText.getText().toString();
        }
        card.nameOnCard = cardholderNameEditText.getText().toString();

        if (config.getCardConfig().requiresCvvVerification()) {
            card.cvv = cvvEditText.getText().toString();
        }
        card.nickname = nicknameEditText.getText().toString();
        card.isPreferred = isPreferredCheckbox.isChecked();
        return card;
    }

    private void attachTextWatchers() {
        //CC Number Text Watcher
        cardNumberEditText.addTextChangedListener(new CreditCardSpacerTextWatcher(cardNumberTextInputLayout));

        //Expiration Text Watcher
        expirationEditText.addTextChangedListener(new ExpirySlasherTextWatcher(expirationTextInputLayout));

        //CVV Text Watcher
        cvvEditText.addTextChangedListener(new ErrorClearingTextWatcher(cvvTextInputLayout));

        //Cardholder Text Watcher
        cardholderNameEditText.addTextChangedListener(new ErrorClearingTextWatcher(cardholderNameTextInputLayout));

        //Postalcode Text Watcher
        postalCodeEditText.addTextChangedListener(new ErrorClearingTextWatcher(postalCodeTextInputLayout));
    }

    private void attachFocusListeners(){
        //Card Number
        cardNumberEditText.setOnFocusChangeListener(new FocusExitFieldValidator(cardNumberEditText, cardNumberTextInputLayout, CardValidator::checkCardNumber));

        //Expiration
        expirationEditText.setOnFocusChangeListener(new FocusExitFieldValidator(expirationEditText, expirationTextInputLayout, value->{
            // The passed value is ignored; the field text is re-read and parsed into an
            // ExpirationDate before checking.
            final ExpirationDate expirationDate = new ExpirationDate(expirationEditText.getText().toString());
            return CardValidator.checkExpirationDate(expirationDate);
        }));

        //CVV
        cvvEditText.setOnFocusChangeListener(new FocusExitFieldValidator(cvvEditText, cvvTextInputLayout, CardValidator::checkCvvErrors));

        //Cardholder Name
        cardholderNameEditText.setOnFocusChangeListener(new FocusExitFieldValidator(
                                                    cardholderNameEditText,
                                                    cardholderNameTextInputLayout,
                                                    CardValidator::checkCardholderNameError));

        //Postal Code
        postalCodeEditText.setOnFocusChangeListener(new FocusExitFieldValidator(postalCodeEditText, postalCodeTextInputLayout, CardValidator::checkPostalCodeErrors));
    }

    private String getExistingToken() {
        return cardInfo != null ? cardInfo.getToken() : null;
    }

    /**
     * Inner class so it can reach the fragment's context for the hint string.
     */
    private class AccessibilityDelegate extends View.AccessibilityDelegate {
        private final TextInputLayout layout;

        public AccessibilityDelegate(TextInputLayout layout) {
            this.layout = layout;
        }

        @Override
        public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
            layout.setHint(getExpirationText());
            return super.onRequestSendAccessibilityEvent(host, child, event);
        }

        private String getExpirationText() {
            final Context context = getContext();
            // Returns null when the fragment is detached, which clears the hint.
            return context != null ? context.getString(R.string.fpwallet_expiration_date_accessible_hint) : null;
        }
    }

    private void generalConfig(ValrefenWalletConfig config) {
        // Each layout's visibility is copied from its EditText so the hidden field's label and
        // error area vanish with it.
        cvvEditText.setVisibility(config.getCardConfig().requiresCvvVerification() ? View.VISIBLE : View.GONE);
        postalCodeEditText.setVisibility(config.getCardConfig().getPostalCodeEditTextConfig().isVisible() ? View.VISIBLE : View.GONE);
        cvvTextInputLayout.setVisibility(cvvEditText.getVisibility());
        postalCodeTextInputLayout.setVisibility(postalCodeEditText.getVisibility());
        // Only the nickname EditText is hidden; it has no input layout here.
        nicknameEditText.setVisibility(config.allowsNickName() ? View.VISIBLE : View.GONE);
    }

    /**
     * Adding unlocks the card number, hides remove and defaults the preferred box to checked.
     */
    private void configureForNewCard() {
        isCardAdd = true;
        cardNumberEditText.setEnabled(true);
        removeButton.setVisibility(View.GONE);
        isPreferredCheckbox.setChecked(true);
    }

    private void configureForExistingCard(CardInfo cardInfo) {
        // The masked number is shown as-is and stays editable only if the card has no token.
        cardNumberEditText.setText(cardInfo.getMaskedCardNumber());
        if (cardInfo.getExpiryYear() != null && cardInfo.getExpiryMonth() != null) {
            // Builds month followed by two year digits with no separator. For month 3 and year
            // digits "27" this gives "327", which is padded to "0327". Month 11 gives "1127"
            // unchanged.
            String expirationDate = String.format(Locale.getDefault(),
                                                  "%s%s",
                                                  cardInfo.getExpiryMonth(),
                                                  Util.getLastTwoDigits(cardInfo.getExpiryYear()));
            if (expirationDate.length() == 3) {
                expirationDate = "0" + expirationDate;
            }
            expirationEditText.setText(expirationDate);
        }
        if (!TextUtils.isEmpty(cardInfo.getNickname())) {
            nicknameEditText.setText(cardInfo.getNickname());
        }
        if (cardInfo.getBillingAddress() != null) {
            postalCodeEditText.setText(cardInfo.getBillingAddress().getPostalCode());
        }
        if (!TextUtils.isEmpty(cardInfo.getCardholderName())) {
            cardholderNameEditText.setText(cardInfo.getCardholderName());
        }
        String cardType = cardInfo.getCardType();
        cardImageView.setImageResource(ResourceMapper.mapCardTypeToResource(cardType));
        cardImageView.setContentDescription(cardType);
        // A card without a token is prefilled but otherwise treated as new: number enabled, remove
        // hidden and isCardAdd true.
        if (getExistingToken() != null) {
            removeButton.setVisibility(View.VISIBLE);
            cardNumberEditText.setEnabled(false);
            isPreferredCheckbox.setChecked(cardInfo.isPreferred());
        } else {
            configureForNewCard();
        }
    }

    /**
     * Implemented by the hosting Activity, as cast in onAttach. oldToken is null when adding a
     * card and the saved card's token when editing.
     */
    interface CardEditCallbacks {
        void requestAddOrEditCard(ApiCardInfoPayload payload, String oldToken, String cvv, String postalCode);
        void removeCard(CardInfo card);
    }



}
