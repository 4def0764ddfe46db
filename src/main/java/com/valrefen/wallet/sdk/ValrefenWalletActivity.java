package com.valrefen.wallet.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * This activity shows the user's saved payment profiles, lets the user add, edit or remove them
 * and returns payment information.
 * <p/>
 * It launches in one of two modes, wallet maintenance or payment, depending on the mode the caller
 * sends it. The mode is read from the extra {@code "com.valrefen.wallet.sdk.WALLET_MODE"}.
 * The value {@code "payment"} or no value results in payment mode; any other value results in
 * maintenance mode.
 * <p/>
 * To launch, instantiate an explicit intent using this class with the config in the extra
 * {@code "com.valrefen.wallet.sdk.WALLET_CONFIG"} and optionally the wallet mode.
 * Depending on the status of the operation (eg, user cancelled, valid payment information input, or
 * exception) this activity will return one of three result codes.
 * <ul>
 * <li>{@link Activity#RESULT_OK}: This result indicates that valid payment information was input by the user and will be returned
 * in {@code "com.valrefen.wallet.sdk.CARD_INFO"}. If config was enabled to capture a CVV
 * or Postal Code and included them, the values would be in {@code "com.valrefen.wallet.sdk.VALIDATION_POSTAL_CODE"}
 * and {@code "com.valrefen.wallet.sdk.VALIDATION_CVV"}.</li>
 * <li>{@link Activity#RESULT_CANCELED}: This indicates that the user cancelled and did not return any results.</li>
 * <li>{@code 9877}: This indicates an error occurred. The error code and message are returned as
 * {@code "com.valrefen.wallet.sdk.ERROR_CODE"} and {@code "com.valrefen.wallet.sdk.ERROR_MESSAGE"},
 * respectively. </li>
 * </ul>
 */
public abstract class ValrefenWalletActivity extends AppCompatActivity
        implements WalletFragment.WalletListCallbacks,
        CardEditFragment.CardEditCallbacks,
        ConfirmationFragment.ConfirmationCallbacks {

    private static final String EXTRA_FIRST_TIME_USER = "com.valrefen.wallet.sdk.EXTRA_FIRST_TIME_USER";

    private static final int CARD_SCAN_REQUEST_CODE = 1079;

    private static final String CARD_EDIT_FRAGMENT_TAG = "com.valrefen.wallet.sdk.CardEditFragment";

    private static final String WALLET_FRAGMENT_TAG = "com.valrefen.wallet.sdk.WalletFragment";
    private static final String EXTRA_INITIAL_LOAD_COMPLETED = "com.valrefen.wallet.sdk.InitialLoadCompleted";
    private boolean initialLoadCompleted;

    private WalletFragment walletFragment;
    private CardEditFragment editFragment;
    protected RefreshSessionHandler sessionHandler;
    private FragmentManager fragmentManager;
    private ProgressDialog loadingDialog;
    private Api api;
    private ValrefenWalletConfig config;

    private String firstTimeUserCvv;
    private String firstTimeUserZip;
    private boolean firstTimeUser;
    private boolean isPaymentMode;
    private boolean allowFragmentSwitchAnimations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // always portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.fpwallet_activity);

        // get bundle args
        if (savedInstanceState != null) {
            // These two flags are restored before the first load runs, so loadWallet and loadCards
            // see their earlier values after recreation.
            initialLoadCompleted = savedInstanceState.getBoolean(EXTRA_INITIAL_LOAD_COMPLETED);
            firstTimeUser = savedInstanceState.getBoolean(EXTRA_FIRST_TIME_USER);
        }

        Bundle intentExtras = getIntent().getExtras();

        if (intentExtras != null) {
            // config provided by client device
            config = intentExtras.getParcelable(ValrefenConstants.EXTRA_WALLET_CONFIG);
            // wallet payment mode
            isPaymentMode = intentExtras.getString(ValrefenConstants.EXTRA_WALLET_MODE, ValrefenConstants.MODE_PAYMENT).equals(ValrefenConstants.MODE_PAYMENT);
        }

        allowFragmentSwitchAnimations = getResources().getBoolean(R.bool.FPWALLET_allow_fragment_switch_anim);
        // use title name from wallet mode
        setTitle(isPaymentMode ? R.string.fpwallet_wallet_payment_title : R.string.fpwallet_wallet_maintenance_title);
        // A non-null string means the config failed validation. It is reported with error code
        // 8887 under result code 9877.
        String errors = ConfigValidator.validateConfig(this, config);

        if (errors != null) {
            setFailureResult(ValrefenConstants.ERROR_CONFIGURATION, errors);
            finish();
            return;
        }

        // init api (will use defaults if config had no configuration)
        try {
            // When the URL is malformed, api stays null and the failure result is set with code
            // 8887.
            api = new Api(config);
        } catch (MalformedURLException e) {
            setFailureResult(ValrefenConstants.ERROR_CONFIGURATION, R.string.fpwallet_url_invalid_error);
        }

        // set up tool bar to show the title only
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        }

        fragmentManager = getSupportFragmentManager();

        // restore fragments from state
        if (savedInstanceState != null && fragmentManager.findFragmentByTag(WALLET_FRAGMENT_TAG) != null) {
            walletFragment = (WalletFragment) fragmentManager.findFragmentByTag(WALLET_FRAGMENT_TAG);
        }

        if (savedInstanceState != null && fragmentManager.findFragmentByTag(CARD_EDIT_FRAGMENT_TAG) != null) {
            editFragment = (CardEditFragment) fragmentManager.findFragmentByTag(CARD_EDIT_FRAGMENT_TAG);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the card scanner are handled here. Both a scan and a cancel lead to
        // the edit screen.
        if(requestCode == CARD_SCAN_REQUEST_CODE) {
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard creditCard = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                // transition to Edit screen with non-null cardInfo
                CardInfo cardInfo;

                // The expiry is passed on only when card.io reports it valid. Otherwise month and
                // year are null, and the user enters them.
                if (creditCard.isExpiryValid()) {
                    // The formatted number has its spaces removed. For example, "4111 1111 1111
                    // 1111" becomes "4111111111111111".
                    cardInfo = new CardInfo(creditCard.getFormattedCardNumber().replace(" ", ""), creditCard.expiryMonth, creditCard.expiryYear);
                } else {
                    cardInfo = new CardInfo(creditCard.getFormattedCardNumber().replace(" ", ""), null, null);
                }

                transitionToCardEditScreen(cardInfo);
            } else {
                // card scan was cancelled, user wants to enter manually, transition to Edit screen
                // with null cardInfo
                transitionToCardEditScreen(null);
            }
        }
    }

    /**
     * Save initialLoadCompleted and firstTimeUser
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        bundle.putBoolean(EXTRA_INITIAL_LOAD_COMPLETED, initialLoadCompleted);
        bundle.putBoolean(EXTRA_FIRST_TIME_USER, firstTimeUser);

        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle action bar item clicks here
        int itemId = item.getItemId();

        // The add and camera actions both open the card scanner. All items report as handled.
        if (itemId == R.id.action_add || itemId == R.id.action_camera) {
            requestCardAdd();
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismiss any lingering dialog to avoid window leaked exception
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Loads the wallet unless it was already loaded before the state was restored.
     */
    protected void loadWallet(Bundle savedInstanceState) {
        // handle view if this is first time the view is being loaded
        if (savedInstanceState != null && initialLoadCompleted) {
            return;
        }

        // A session handler, if the subclass has set one, lets a 401 reply trigger one session
        // refresh.
        new LoadWalletAsyncTask(this, api, sessionHandler).execute();
    }

    /**
     * Shows a blocking progress dialog, replacing any one already shown.
     */
    protected void showLoading(String message) {
        Resources r = getResources();

        if (TextUtils.isEmpty(message)) {
            message = r.getString(R.string.fpwallet_default_loading_message);
        }

        // Only one dialog is tracked, so an earlier one is dismissed first and does not stay on
        // screen.
        if (loadingDialog != null) {
            dismissLoading();
        }

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle(r.getString(R.string.fpwallet_default_loading_title));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Dismisses the progress dialog shown by {@link #showLoading(String)}.
     */
    protected void dismissLoading() {
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    protected void onError(String message) {
        // Show an Alert dialog to say that an error occurred.
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("Ok", (dialog, which) -> {
                    // do nothing
                }) .show();
    }

    protected void log(ValrefenLogLevel level, String msg, Throwable tr) {

        // Levels outside these five are not logged.
        switch (level) {
            case DEBUG:
                Log.d("ValrefenWallet", msg, tr);
                break;
            case VERBOSE:
                Log.v("ValrefenWallet", msg, tr);
                break;
            case INFO:
                Log.i("ValrefenWallet", msg, tr);
                break;
            case WARN:
                Log.w("ValrefenWallet", msg, tr);
                break;
            case ERROR:
                Log.e("ValrefenWallet", msg, tr);
                break;
        }
    }

    /**
     * This overload resolves a string resource id to its text.
     */
    private void setFailureResult(int errorCode, int errorMessage) {
        setFailureResult(errorCode, getResources().getString(errorMessage));
    }

    /**
     * Sets result code 9877 with the error code and message extras, and finishes the activity.
     */
    private void setFailureResult(int errorCode, String errorMessage) {
        // Let caller know there was an error
        Intent resultData = new Intent();
        resultData.putExtra(ValrefenConstants.EXTRA_ERROR_CODE, errorCode);
        resultData.putExtra(ValrefenConstants.EXTRA_ERROR_MESSAGE, errorMessage);
        setResult(ValrefenConstants.RESULT_FAILED, resultData);
        // close activity
        finish();
    }

    /**
     * This method checks the payment profile config for whether or not the user will be seeing the
     * payment confirmation screen.
     */
    private boolean requiresPaymentConfirmationScreen() {
        // The confirmation screen is needed when the purchase config shows the postal code field
        // or requires CVV verification.
        ActivityConfig paymentProfileConfig = config.getPurchaseConfig();

        return (paymentProfileConfig.getPostalCodeEditTextConfig().isVisible() || paymentProfileConfig.requiresCvvVerification());
    }

    /**
     * transitions to wallet list screen with data refreshed
     */
    private void loadCards(List<CardInfo> cardInfoList) {
        // Payment mode has two shortcuts that bypass the wallet list. An empty list opens the edit
        // screen so a first card can be added. A single valid card, right after a first-time add,
        // goes straight to payment.
        if (isPaymentMode) {
            if (cardInfoList.size() <= 0){
                // Setting this flag makes the reload that follows a successful add take the
                // single-card branch below. The flag is saved in onSaveInstanceState, so it
                // survives recreation.
                firstTimeUser = true;

                if (editFragment == null) {
                    editFragment = CardEditFragment.newInstance(config, null);
                }

                // transition to Edit screen
                if (!editFragment.isAdded() && !fragmentManager.isStateSaved()) {
                    fragmentManager.beginTransaction().replace(R.id.fl_main, editFragment, CARD_EDIT_FRAGMENT_TAG).commit();
                }
                return;
            } else if (firstTimeUser && cardInfoList.size() == 1 && Util.hasValidExpiry(cardInfoList.get
                    (0))) {
                // The CVV and postal code come from the last add or edit request. When both are
                // empty, the normal confirmation rule decides the next step.
                if (TextUtils.isEmpty(firstTimeUserCvv) && TextUtils.isEmpty
                        (firstTimeUserZip)) {
                    // If we have one card, this is our first time payment, and no CVV or postal
                    // code was entered yet, request the payment (showing confirmation if needed).
                    requestCardPayment(cardInfoList.get(0));
                } else {
                    // If we have one card, this is our first time payment, and a CVV or postal
                    // code was already entered, return the payment with them.
                    returnPayment(cardInfoList.get(0), firstTimeUserCvv, firstTimeUserZip);
                }
                return;
            }
        }

        // used to transition to wallet list with new data
        Bundle args = new Bundle();
        args.putParcelable(ValrefenConstants.EXTRA_WALLET_CONFIG, config);
        args.putBoolean(ValrefenConstants.EXTRA_WALLET_MODE, isPaymentMode);
        // The cast needs the list to be an ArrayList at runtime. Another List type would throw
        // ClassCastException.
        args.putParcelableArrayList(ValrefenConstants.EXTRA_CARDS, (ArrayList<CardInfo>) cardInfoList);

        if (walletFragment == null) {
            // The empty list passed here is replaced at once by the arguments set below.
            walletFragment = WalletFragment.newInstance(config, isPaymentMode, new ArrayList<CardInfo>());
        }
        // Arguments can't be set on an attached fragment once state is saved; updateCards below
        // refreshes it in place.
        if (!walletFragment.isStateSaved()) {
            walletFragment.setArguments(args);
        }

        // An attached fragment is refreshed in place with updateCards instead of being replaced.
        if (!walletFragment.isAdded()) {
            if (fragmentManager != null && !fragmentManager.isStateSaved()) {
                // transition to wallet fragment
                fragmentManager.popBackStack();
                fragmentManager.beginTransaction().replace(R.id.fl_main, walletFragment, WALLET_FRAGMENT_TAG).commit();
            }
        } else {
            walletFragment.updateCards(cardInfoList);
        }

        // The flag is set even when the transaction was skipped because state was saved. A
        // restored activity then does not reload.
        initialLoadCompleted = true;
    }

    /**
     * transitions to given fragment
     */
    private void transitionToFragment(Fragment fragment, String tag) {
        // Every screen opened here is added to the back stack, so Back or popBackStack returns to
        // the previous screen.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (allowFragmentSwitchAnimations) {
            fragmentTransaction.setCustomAnimations(
                    R.animator.fpwallet_fragment_enter,
                    R.animator.fpwallet_fragment_exit,
                    R.animator.fpwallet_fragment_pop_enter,
                    R.animator.fpwallet_fragment_pop_exit);
        }

        fragmentTransaction.replace(R.id.fl_main, fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * transitions to Edit Screen with given cardInfo
     */
    private void transitionToCardEditScreen(CardInfo cardInfo) {
        editFragment = CardEditFragment.newInstance(config, cardInfo);
        transitionToFragment(editFragment, CARD_EDIT_FRAGMENT_TAG);
    }

    /**
     * transitions back to wallet and gets data from server
     */
    private void transitionBackToWallet() {
        // The edit screen is popped first. The reload then refreshes the list in place through
        // updateCards.
        fragmentManager.popBackStack();

        // get card data again
        new LoadWalletAsyncTask(this, api, sessionHandler).execute();
    }

    /**
     * used for calling card.io scanner to scan card
     */
    private void startScanActivity() {
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        Resources res = getResources();
        String centerCardMessage = res.getString(R.string.fpwallet_center_card_message);
        String manualEntryButtonText = res.getString(R.string.fpwallet_manual_entry_button_text);

        // set default config for card scanner
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_INSTRUCTIONS, centerCardMessage);
        scanIntent.putExtra("io.card.payment.keyboardButtonText", manualEntryButtonText);
        // Manual entry and confirmation inside card.io are turned off. A cancel returns with no
        // scan result, and onActivityResult then opens the app's own edit screen.
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, res.getColor(R.color.FPWALLET_scanGuideColor));

        // The result comes back in onActivityResult under this request code.
        startActivityForResult(scanIntent, CARD_SCAN_REQUEST_CODE);
    }

    /*****************************
     * OVERRIDDEN CALLBACKS
     ****************************/
    /**
     * starts the card scanner to add a card
     */
    @Override
    public final void requestCardAdd() {
        startScanActivity();
    }

    /**
     * shows the Confirmation screen for the given card info when the config asks for a CVV or
     * postal code, otherwise returns the payment directly
     */
    @Override
    public final void requestCardPayment(CardInfo cardInfo) {
        // transition to Confirmation screen based on attribute(CVC required, ZIP visible)
        if (requiresPaymentConfirmationScreen()) {
            ConfirmationFragment confirmationFragment = ConfirmationFragment.newInstance(config, cardInfo);
            // The confirmation screen is added with a null tag, so it cannot be found by tag after
            // recreation.
            transitionToFragment(confirmationFragment, null);
        } else {
            // No confirmation screen required, so return payment directly.
            returnPayment(cardInfo, null, null);
        }
    }

    /**
     * shows the Edit screen with given card info
     */
    @Override
    public final void requestCardEdit(CardInfo cardInfo) {
        transitionToCardEditScreen(cardInfo);
    }

    /**
     * saves the card, editing it when an old token is given and adding it otherwise
     */
    @Override
    public final void requestAddOrEditCard(final ApiCardInfoPayload payload, final String oldToken,
            final String cvv, final String postalCode) {
        // These values are stored for loadCards. After a first card is added, they are returned
        // with the payment instead of asking again.
        firstTimeUserCvv = cvv;
        firstTimeUserZip = postalCode;

        // check if we editing or adding
        if (!TextUtils.isEmpty(oldToken)) {
            new EditCardAsyncTask(this, api, oldToken, sessionHandler).execute(payload);
        } else {
            new AddCardAsyncTask(this, api, sessionHandler).execute(payload);
        }
    }

    /**
     * removes the given card and goes back to the wallet
     */
    @Override
    public final void removeCard(CardInfo creditCard) {
        // null edit fragment so that even if the next occurs and editFragment points to
        // a new instance, the one we're returning from (the one we're about to delete, though
        // still safely in memory) will get garbage collected after we pop it from the back stack.
        fragmentManager.popBackStack();
        editFragment = null;
        new DeleteCardAsyncTask(this, api, sessionHandler).execute(creditCard.getToken());
    }

    /**
     * Assembles the result data, sets result code to success, and then finishes the activity.
     * @param cardInfo The selected card.
     */
    @Override
    public final void returnPayment(final CardInfo cardInfo, final String cvv, final String postalCode) {

        // Let caller know the selected card
        Intent resultData = new Intent();

        resultData.putExtra(ValrefenConstants.EXTRA_CARD_INFO, cardInfo);

        // CVV and postal code extras are added only when not empty, so the caller finds them
        // absent rather than blank.
        if (!TextUtils.isEmpty(cvv)) {
            resultData.putExtra(ValrefenConstants.EXTRA_VALIDATION_CVV, cvv);
        }

        if (!TextUtils.isEmpty(postalCode)) {
            resultData.putExtra(ValrefenConstants.EXTRA_VALIDATION_POSTAL_CODE, postalCode);
        }

        setResult(Activity.RESULT_OK, resultData);

        // close activity
        finish();
    }

    /**
     * Runs the handler's refreshToken on its own thread and waits for it on a second thread, so
     * the UI thread never blocks. onComplete is called on the UI thread with the new key, and only
     * if the activity is still valid. Otherwise the activity fails with 401. The loading dialog
     * shown here is not dismissed in this method.
     */
    private void runSessionRefresh(RefreshSessionHandler handler, RefreshCompleteCallback onComplete) {
        // get a new sessionKey
        FutureTask<String> refreshTokenTask = new FutureTask<>(handler::refreshToken);

        new Thread(refreshTokenTask::run).start();

        // wait for the refresh on another thread with a timeout
        WeakReference<ValrefenWalletActivity> activityRef = new WeakReference<>(this);
        Runnable runnable = () -> {
            // check for refresh timeout
            try {
                // The refresh thread waits at most 25000 ms (25 seconds) for the handler's
                // refreshToken to return. A timeout, an exception from the handler or an interrupt
                // all fall through to the failure path below.
                refreshTokenTask.get(25000L, TimeUnit.MILLISECONDS);

                // After a successful timed get the task is always done, so the second get below
                // returns at once and does not block.
                if (refreshTokenTask.isDone()) {
                    ValrefenWalletActivity activity = activityRef.get();

                    // The activity is held only weakly, so a finished or collected activity gets
                    // no callback. The refreshed key is then dropped.
                    if (Util.isActivityValid(activity)) {
                        String sessionKey = refreshTokenTask.get();

                        // The callback touches the config and starts new tasks, so it is posted to
                        // the UI thread rather than run on this worker thread.
                        activity.runOnUiThread(() -> {
                            // return to UI thread with new sessionKey
                            onComplete.refreshComplete(sessionKey);
                        });

                        return;
                    }
                }
            } catch (Exception e) {
                ValrefenWalletActivity activity = activityRef.get();
                log(ValrefenLogLevel.ERROR, activity.getResources().getString(R.string.fpwallet_failed_to_refresh_session_error), e);
            }

            // if we get here, either session refresh timed out or we cannot get a result
            refreshTokenTask.cancel(true);
            ValrefenWalletActivity activity = activityRef.get();

            if (Util.isActivityValid(activity)) {
                // Result code 9877 is returned with error code 401 when the session key could not
                // be renewed. setFailureResult also finishes the activity.
                activity.setFailureResult(401, activity.getResources().getString(R
                        .string.fpwallet_unable_to_validate_session_key_error));
            }
        };
        Thread refreshThread = new Thread(runnable);

        showLoading(getResources().getString(R.string.fpwallet_refreshing_session_key_message));
        refreshThread.start();
    }

    /**********************************************************
     * ASYNCTASKS
     **********************************************************/

    /**
     * AsyncTask Class for retrieving the list of cards.
     */
    private static final class LoadWalletAsyncTask extends ValrefenAbstractAsyncTask<Void, ApiListCardsResponse> {

        LoadWalletAsyncTask(ValrefenWalletActivity activity, Api api, RefreshSessionHandler handler) {
            super(activity, api, handler, R.string.fpwallet_load_wallet_message);
        }

        /**
         * Get card list from api and return response.
         *
         * @return {@link ApiListCardsResponse} response
         */
        @Override
        protected ApiListCardsResponse get(final Void input) throws Exception {
            return api.listCardsRequest();
        }

        /**
         * On success show the cards, otherwise refresh the session or fail
         *
         * @param response {@link ApiListCardsResponse} object
         */
        @Override
        protected void updateUI(ApiListCardsResponse response) {
            ValrefenWalletActivity valrefenWalletActivity = activityRef.get();

            // The activity is held weakly. Once it is gone, the response is dropped.
            if (valrefenWalletActivity == null) {
                return;
            }

            if (response.isSuccess()) {
                valrefenWalletActivity.loadCards(response.getSuccessResponse().cards);
            } else {
                ApiErrorResponse errorResponse = response.getErrorResponse();

                if (errorResponse.code == 401 && refreshSessionHandler != null) {
                    // On a 401, the session is refreshed once and the load is retried. The retry
                    // is given a null handler, so a second 401 fails with that error instead of
                    // refreshing again.
                    valrefenWalletActivity.runSessionRefresh(refreshSessionHandler, newSessionKey -> {
                        ValrefenWalletActivity activity = activityRef.get();

                        if (Util.isActivityValid(activity)) {
                            // set config with updated sessionKey
                            activity.config.setSessionKey(newSessionKey);

                            // rerun with updated sessionKey. pass null as handler
                            // so it won't continue to loop
                            new LoadWalletAsyncTask(activity, api, null).execute();
                        }
                    });
                } else {
                    // Any other error ends the activity with the server's code and message.
                    valrefenWalletActivity.setFailureResult(errorResponse.code, errorResponse.message);
                }
            }
        }
    }

    /**
     * AsyncTask Class for editing a card.
     */
    private static final class EditCardAsyncTask extends ValrefenAbstractAsyncTask<ApiCardInfoPayload, ApiCardInfoResponse> {
        private final String oldToken;
        private ApiCardInfoPayload payload;

        public EditCardAsyncTask(ValrefenWalletActivity activity, Api api, String oldToken,
                RefreshSessionHandler handler) {
            super(activity, api, handler, R.string.fpwallet_edit_card_message);
            this.oldToken = oldToken;
        }

        /**
         * Updates the card with the old token using the given payload.
         *
         * @return {@link ApiCardInfoResponse} response
         */
        @Override
        protected ApiCardInfoResponse get(final ApiCardInfoPayload payload) throws Exception {
            // The payload is kept for the retry after a session refresh.
            this.payload = payload;
            return api.updateCardInfoRequest(oldToken, payload);
        }

        /**
         * On success go back to the wallet, otherwise refresh the session or show an error
         *
         * @param response {@link ApiCardInfoResponse} object
         */
        @Override
        protected void updateUI(ApiCardInfoResponse response) {
            ValrefenWalletActivity valrefenWalletActivity = activityRef.get();

            if (valrefenWalletActivity == null) {
                return;
            }

            if (response.isSuccess()) {
                valrefenWalletActivity.transitionBackToWallet();
            } else {
                ApiErrorResponse errorResponse = response.getErrorResponse();

                if (errorResponse.code == 401 && refreshSessionHandler != null) {
                    // On a 401, the edit is retried once with the same old token and the same
                    // payload that get() stored. The retry has a null handler, so a second 401
                    // shows the error dialog.
                    valrefenWalletActivity.runSessionRefresh(refreshSessionHandler, newSessionKey -> {
                        ValrefenWalletActivity activity = activityRef.get();

                        if (Util.isActivityValid(activity)) {
                            // set config with updated sessionKey
                            activity.config.setSessionKey(newSessionKey);

                            // rerun with updated sessionKey. pass null as handler
                            // so it won't continue to loop
                            new EditCardAsyncTask(activity, api, oldToken, null).execute(payload);
                        }
                    });
                } else {
                    // In maintenance flows the activity stays open after an error. The error is
                    // logged and shown in a dialog.
                    logErrorResponse(errorResponse);
                    valrefenWalletActivity.onError(valrefenWalletActivity.getResources().getString(R.string.fpwallet_edit_card_error));
                }
            }
        }
    }

    /**
     * AsyncTask Class for deleting a card.
     */
    private static final class DeleteCardAsyncTask extends ValrefenAbstractAsyncTask<String, ApiDeleteResponse> {
        String token;

        public DeleteCardAsyncTask(ValrefenWalletActivity activity, Api api, RefreshSessionHandler handler) {
            super(activity, api, handler, R.string.fpwallet_delete_card_message);
        }

        /**
         * Deletes the card with the given token.
         *
         * @return {@link ApiDeleteResponse} response
         */
        @Override
        protected ApiDeleteResponse get(final String token) throws Exception {
            // The token is kept so a retry after a session refresh can send it again.
            this.token = token;
            return api.deleteCardInfoRequest(token);
        }

        /**
         * On success go back to the wallet, otherwise refresh the session or show an error
         *
         * @param response {@link ApiDeleteResponse} object
         */
        @Override
        protected void updateUI(ApiDeleteResponse response) {
            ValrefenWalletActivity valrefenWalletActivity = activityRef.get();

            if (valrefenWalletActivity == null) {
                return;
            }

            if (response.isSuccess()) {
                valrefenWalletActivity.transitionBackToWallet();
            } else {
                ApiErrorResponse errorResponse = response.getErrorResponse();

                if (errorResponse.code == 401 && refreshSessionHandler != null) {
                    // The retry reuses the token stored in get(). A second 401 has no handler and
                    // ends in the error dialog.
                    valrefenWalletActivity.runSessionRefresh(refreshSessionHandler, newSessionKey -> {
                        ValrefenWalletActivity activity = activityRef.get();

                        if (Util.isActivityValid(activity)) {
                            // set config with updated sessionKey
                            activity.config.setSessionKey(newSessionKey);

                            // rerun with updated sessionKey. pass null as handler
                            // so it won't continue to loop
                            new DeleteCardAsyncTask(activity, api, null).execute(token);
                        }
                    });
                } else {
                    logErrorResponse(errorResponse);
                    valrefenWalletActivity.onError(valrefenWalletActivity.getResources().getString(R.string.fpwallet_delete_card_error));
                }
            }
        }
    }

    /**
     * AsyncTask Class for adding a card.
     */
    private static final class AddCardAsyncTask extends ValrefenAbstractAsyncTask<ApiCardInfoPayload, ApiCardInfoResponse> {
        private ApiCardInfoPayload payload;

        public AddCardAsyncTask(ValrefenWalletActivity activity, Api api, RefreshSessionHandler handler) {
            super(activity, api, handler, R.string.fpwallet_add_card_message);
        }

        /**
         * Adds a card using the given payload.
         *
         * @return {@link ApiCardInfoResponse} response
         */
        @Override
        protected ApiCardInfoResponse get(final ApiCardInfoPayload payload) throws Exception {
            // The payload is kept so the retry after a 401 refresh can send it again.
            this.payload = payload;
            return api.addCardInfoRequest(payload);
        }

        /**
         * On success go back to the wallet, otherwise refresh the session or show an error
         *
         * @param response {@link ApiCardInfoResponse} object
         */
        @Override
        protected void updateUI(ApiCardInfoResponse response) {
            ValrefenWalletActivity valrefenWalletActivity = activityRef.get();

            if (valrefenWalletActivity == null) {
                return;
            }

            if (response.isSuccess()) {
                valrefenWalletActivity.transitionBackToWallet();
            } else {
                ApiErrorResponse errorResponse = response.getErrorResponse();

                if (errorResponse.code == 401 && refreshSessionHandler != null) {
                    // The retry resends the payload stored in get(). Its null handler stops any
                    // further refresh.
                    valrefenWalletActivity.runSessionRefresh(refreshSessionHandler, newSessionKey -> {
                        ValrefenWalletActivity activity = activityRef.get();

                        if (Util.isActivityValid(activity)) {
                            // set config with updated sessionKey
                            activity.config.setSessionKey(newSessionKey);

                            // rerun with updated sessionKey. pass null as handler
                            // so it won't continue to loop
                            new AddCardAsyncTask(activity, api, null).execute(payload);
                        }
                    });
                } else {
                    logErrorResponse(errorResponse);
                    valrefenWalletActivity.onError(valrefenWalletActivity.getResources().getString(R.string.fpwallet_add_card_error));
                }
            }
        }
    }

}
