/*
 * Drives LocalValreFenWalletActivity through its fragments against the local
 * ConsumerDataServicesServer from WalletTestSupport. The tests cover the card list, adding a card
 * by scan or by typing, editing, removing, paying, confirmation, and the failure paths. Each test
 * seeds cards on the server, launches in "payment" or "maintenance" mode, and waits on the main
 * looper for the fragment in R.id.fl_main, because API calls finish on background threads. Card
 * scanning is answered through the shadow activity instead of running CardIOActivity. Outcomes are
 * read from the shadow's result code and intent: CardInfo, CVV and postal code extras on success,
 * or error code and message extras on failure.
 */
package com.valrefen.wallet.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsano.modules.valrefen.LocalValreFenWalletActivity;
import com.google.android.material.textfield.TextInputLayout;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 6 to 14 through LocalValreFenWalletActivity, its fragments and Api against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends WalletTestSupport {

    /**
     * Binds a new row through the adapter, so assertions see exactly what the adapter produced for
     * that position.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }

    private static CharSequence error(View view, int id) {
        return ((TextInputLayout) view.findViewById(id)).getError();
    }

    private static int icon(View row) {
        // A drawable carries no resource id of its own, so its shadow is asked which resource
        // created it.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_credit_card)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the edit form for a new card by the add action and a cancelled scan. */
    private static View openAddForm(LocalValreFenWalletActivity activity, Intent scanResult) {
        // The add action must start CardIOActivity. A null scan is answered as RESULT_CANCELED;
        // otherwise RESULT_CONFIRMATION_SUPPRESSED carries the scan. Either way the edit form has
        // to follow.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, scanResult == null ? Activity.RESULT_CANCELED : CardIOActivity.RESULT_CONFIRMATION_SUPPRESSED, scanResult);
        return waitForScreen(activity, CardEditFragment.class);
    }

    @Test
    public void listShowsNicknameExpiryIconExpiredColourAndPreferredBold() throws Exception {
        // Old expired in 11/2020, so its row shows the expired colour. Rows follow seeding order.
        seed("Work", "4111111111111111", 3, NEXT_YEAR, true);
        seed("Old", "5555555555554444", 11, 2020, false);

        LocalValreFenWalletActivity activity = launch("payment");
        ListView list = waitForList(activity, 2);

        assertEquals("Choose a Card", activity.getTitle().toString());
        View work = row(list, 0);
        assertEquals("Work", text(work, R.id.tv_card_alias).toString());
        // Only the preferred card's alias is bold.
        assertEquals(Typeface.BOLD, ((TextView) work.findViewById(R.id.tv_card_alias)).getTypeface().getStyle());
        // The month is unpadded and the year has two digits; month 3 shows "3 / " followed by
        // NEXT_YY.
        assertEquals("3 / " + NEXT_YY, text(work, R.id.tv_expiration).toString());
        assertEquals(activity.getColor(R.color.FPWallet_defaultListEleTextColor), ((TextView) work.findViewById(R.id.tv_expiration)).getCurrentTextColor());
        assertEquals(R.drawable.fpwallet_ic_visa, icon(work));

        View old = row(list, 1);
        // Checked this way because the non-preferred alias may have no typeface set at all.
        assertFalse(((TextView) old.findViewById(R.id.tv_card_alias)).getTypeface() != null
                && ((TextView) old.findViewById(R.id.tv_card_alias)).getTypeface().isBold());
        assertEquals("11 / 20", text(old, R.id.tv_expiration).toString());
        assertEquals(activity.getColor(R.color.FPWallet_badExpiryColor), ((TextView) old.findViewById(R.id.tv_expiration)).getCurrentTextColor());
        assertEquals(R.drawable.fpwallet_ic_mastercard, icon(old));
    }

    @Test
    public void emptyWalletShowsEmptyLayoutAndTappingItAddsACard() {
        // No cards are seeded. In maintenance mode this shows the empty layout, whereas payment
        // mode opens the edit form, as a later test shows.
        LocalValreFenWalletActivity activity = launch("maintenance");
        View wallet = waitForScreen(activity, WalletFragment.class);
        // The list loads after setup returns, so the empty layout has to be waited for.
        waitFor(() -> wallet.findViewById(R.id.ll_no_cards).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, wallet.findViewById(R.id.list_view).getVisibility());

        wallet.findViewById(R.id.ll_no_cards).performClick();

        // Tapping the empty layout goes straight to the scanner, started for a result.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CardIOActivity.class.getName(), scan.intent.getComponent().getClassName());
    }

    @Test
    public void scannedCardFillsTheFormAndIsSaved() throws Exception {
        seed("Work", "4111111111111111", 3, NEXT_YEAR, true);
        LocalValreFenWalletActivity activity = launch("payment");
        waitForList(activity, 1);

        // A scan carrying only number, month 4 and NEXT_YEAR; the other fields are null.
        Intent scan = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("4012888888881881", 4, NEXT_YEAR, null, null, null));
        View form = openAddForm(activity, scan);

        assertEquals("Add Card", activity.getTitle().toString());
        assertEquals("4012888888881881", text(form, R.id.et_card_number).toString());
        // The expiry field holds the MMYY digits only: month 4 is padded to "04", and the slash is
        // a span.
        assertEquals("04" + NEXT_YY, text(form, R.id.et_expiration).toString());
        type(form, R.id.et_nickname, "Travel");
        // The scan gave no name, CVV or postal code, yet the add config requires CVV and postal
        // code, so fillCard supplies them.
        fillCard(form, "04" + NEXT_YY);
        form.findViewById(R.id.save_button).performClick();

        ListView list = waitForList(activity, 2);
        // The new card is appended after Work, at row 1.
        assertEquals("Travel", text(row(list, 1), R.id.tv_card_alias).toString());
        assertEquals(R.drawable.fpwallet_ic_visa, icon(row(list, 1)));
    }

    @Test
    public void typedCardIsFormattedCheckedAndSaved() throws Exception {
        seed("Work", "4111111111111111", 3, NEXT_YEAR, true);
        LocalValreFenWalletActivity activity = launch("payment");
        waitForList(activity, 1);
        View form = openAddForm(activity, null);
        assertEquals("", text(form, R.id.et_card_number).toString());

        type(form, R.id.et_card_number, "378282246310005");
        type(form, R.id.et_expiration, "5");
        // Fifteen digits group 4-6-5, so two spans are present.
        assertEquals(2, ((Spanned) text(form, R.id.et_card_number)).getSpans(0, 15, StringSpan.class).length);
        assertEquals("05", text(form, R.id.et_expiration).toString());
        assertEquals(1, ((Spanned) text(form, R.id.et_expiration)).getSpans(0, 2, StringSpan.class).length);

        EditText cvv = form.findViewById(R.id.et_cvv);
        // setText does not move focus, so the focus-loss listener is called by hand to run the CVV
        // check; a single digit is too short.
        cvv.setText("1");
        cvv.getOnFocusChangeListener().onFocusChange(cvv, false);
        assertEquals("The CVV has 3 or 4 digits.", error(form, R.id.til_cvv).toString());
        // Saving validates every field: the name is empty, and "05" has no year.
        form.findViewById(R.id.save_button).performClick();
        assertEquals("Enter the name on the card.", error(form, R.id.til_cardholder_name).toString());
        assertEquals("This expiration date is not valid.", error(form, R.id.til_expiration).toString());

        fillCard(form, "05" + NEXT_YY);
        // Entering a valid CVV clears its earlier error.
        assertNull(error(form, R.id.til_cvv));
        form.findViewById(R.id.save_button).performClick();

        ListView list = waitForList(activity, 2);
        assertEquals(R.drawable.fpwallet_ic_amex, icon(row(list, 1)));
    }

    @Test
    public void firstTimeUserAddsACardAndPaysWithIt() {
        // With no cards in payment mode, the activity opens straight on the edit form, and saving
        // returns the new card for payment instead of showing the list.
        LocalValreFenWalletActivity activity = launch("payment");
        View form = waitForScreen(activity, CardEditFragment.class);

        type(form, R.id.et_card_number, "4111111111111111");
        fillCard(form, "12" + NEXT_YY);
        form.findViewById(R.id.save_button).performClick();

        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        CardInfo card = result.getParcelableExtra(ValrefenConstants.EXTRA_CARD_INFO);
        // The returned CardInfo keeps only the last four digits.
        assertEquals("************1111", card.getMaskedCardNumber());
        // The CVV and postal code typed by fillCard come back with the card.
        assertEquals("123", result.getStringExtra(ValrefenConstants.EXTRA_VALIDATION_CVV));
        assertEquals("94107", result.getStringExtra(ValrefenConstants.EXTRA_VALIDATION_POSTAL_CODE));
    }

    @Test
    public void tappingAnExpiredCardEditsIt() throws Exception {
        seed("Old", "5555555555554444", 11, 2020, false);
        LocalValreFenWalletActivity activity = launch("payment");
        ListView list = waitForList(activity, 1);

        // In payment mode, an expired card is not returned; tapping it opens the edit form.
        list.performItemClick(row(list, 0), 0, 0);
        View form = waitForScreen(activity, CardEditFragment.class);

        assertEquals("Edit Card", activity.getTitle().toString());
        // For an existing card, the number is masked and cannot be edited, and a remove button is
        // offered.
        assertEquals("************4444", text(form, R.id.et_card_number).toString());
        assertFalse(form.findViewById(R.id.et_card_number).isEnabled());
        // The stored 11/2020 loads into the field as "1120".
        assertEquals("1120", text(form, R.id.et_expiration).toString());
        assertEquals("Old", text(form, R.id.et_nickname).toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.remove_button).getVisibility());

        fillCard(form, "11" + NEXT_YY);
        form.findViewById(R.id.save_button).performClick();

        // The list reloads after saving, so this waits until the row shows the new year.
        waitFor(() -> text(row(waitForList(activity, 1), 0), R.id.tv_expiration).toString().equals("11 / " + NEXT_YY));
    }

    @Test
    public void removingACardReloadsTheList() throws Exception {
        seed("Work", "4111111111111111", 3, NEXT_YEAR, true);
        seed("Home", "5555555555554444", 4, NEXT_YEAR, false);
        LocalValreFenWalletActivity activity = launch("payment");
        ListView list = waitForList(activity, 2);

        // A long press also opens the edit form for that card.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        waitForScreen(activity, CardEditFragment.class).findViewById(R.id.remove_button).performClick();

        // Removing Work reloads the list, leaving only Home.
        assertEquals("Home", text(row(waitForList(activity, 1), 0), R.id.tv_card_alias).toString());
    }

    @Test
    public void reloadArrivingAfterTheAppIsBackgroundedRefreshesTheList() throws Exception {
        seed("Work", "4111111111111111", 3, NEXT_YEAR, true);
        // start is used rather than launch so the controller can later pause and stop the
        // activity.
        ActivityController<LocalValreFenWalletActivity> controller = start(LocalValreFenWalletActivity.class, config().build(), "payment");
        LocalValreFenWalletActivity activity = controller.get();
        waitForList(activity, 1);
        // Home is seeded after the first load, so only a later reload can show it.
        seed("Home", "5555555555554444", 4, NEXT_YEAR, false);

        synchronized (server) { // the reply waits until the activity is stopped
            // The reload is started and the activity is stopped while the server's monitor is
            // held, so the reply reaches an already stopped activity; the list must still update
            // to two cards.
            activity.loadWallet(null);
            controller.pause().stop();
        }

        waitForList(activity, 2);
    }

    @Test
    public void tappingAValidCardReturnsItForPayment() throws Exception {
        // seed returns the server's JSON for the card, whose token must match the returned
        // CardInfo.
        JSONObject work = seed("Work", "4111111111111111", 3, NEXT_YEAR, true);
        LocalValreFenWalletActivity activity = launch("payment");
        ListView list = waitForList(activity, 1);

        // Without a purchase config, a tap on a valid card finishes at once with no CVV extra.
        list.performItemClick(row(list, 0), 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(work.getString("token"), ((CardInfo) result.getParcelableExtra(ValrefenConstants.EXTRA_CARD_INFO)).getToken());
        assertFalse(result.hasExtra(ValrefenConstants.EXTRA_VALIDATION_CVV));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmationScreenChecksCvvAndPostalCodeBeforePaying() throws Exception {
        seed("Work", "4111111111111111", 3, NEXT_YEAR, true);
        // Requiring CVV and postal code on purchase puts a confirmation screen between the tap and
        // the result.
        ValrefenWalletConfig config = config().setOnPurchaseConfig(ActivityConfig.builder()
                .setRequireCvvVerification(true).setPostalCodeEditTextConfig(EditTextConfig.REQUIRED).build()).build();
        LocalValreFenWalletActivity activity = launch(LocalValreFenWalletActivity.class, config, "payment");
        ListView list = waitForList(activity, 1);

        list.performItemClick(row(list, 0), 0, 0);
        View confirm = waitForScreen(activity, ConfirmationFragment.class);
        assertEquals("Pay with Work?", text(confirm, R.id.tv_confirmation).toString());

        // An empty submit shows both errors and keeps the activity open.
        confirm.findViewById(R.id.save_button).performClick();
        assertEquals("Enter the CVV.", error(confirm, R.id.til_cvv).toString());
        assertEquals("Enter a valid postal code.", error(confirm, R.id.til_postalcode).toString());
        assertFalse(activity.isFinishing());

        type(confirm, R.id.et_cvv, "321");
        type(confirm, R.id.et_postalcode, "10001");
        confirm.findViewById(R.id.save_button).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("321", result.getStringExtra(ValrefenConstants.EXTRA_VALIDATION_CVV));
        assertEquals("10001", result.getStringExtra(ValrefenConstants.EXTRA_VALIDATION_POSTAL_CODE));
    }

    @Test
    public void configErrorsEndWithTheConfigurationError() {
        // Each config pairs with the message at the same index. The last one lacks both key and
        // URL, and the session key message wins, so the key is checked first.
        ValrefenWalletConfig[] configs = {
                null,
                config().setSessionKey(null).build(),
                config().setConsumerDataServicesURL("").build(),
                config().setConsumerDataServicesURL("not a url").build(),
                config().setSessionKey(null).setConsumerDataServicesURL("not a url").build(),
        };
        String[] messages = {"The wallet configuration is missing.", "The session key is missing.",
                "The consumer data services URL is missing.", "The consumer data services URL is not valid.",
                "The session key is missing."};
        for (int i = 0; i < configs.length; i++) {
            // No waitFor is used, so these failures must end the activity during setup itself.
            LocalValreFenWalletActivity activity = launch(LocalValreFenWalletActivity.class, configs[i], "payment");
            assertTrue(activity.isFinishing());
            assertEquals(ValrefenConstants.RESULT_FAILED, shadowOf(activity).getResultCode());
            Intent result = shadowOf(activity).getResultIntent();
            // The default of 0 makes an absent error code fail the comparison.
            assertEquals(ValrefenConstants.ERROR_CONFIGURATION, result.getIntExtra(ValrefenConstants.EXTRA_ERROR_CODE, 0));
            assertEquals(messages[i], result.getStringExtra(ValrefenConstants.EXTRA_ERROR_MESSAGE));
        }
    }

    @Test
    public void failedLoadEndsWithTheServersCode() {
        // The server rejects the unknown key, and its 401 and message are passed through as the
        // error extras.
        LocalValreFenWalletActivity activity = launch(LocalValreFenWalletActivity.class,
                config().setSessionKey("unknown").build(), "payment");

        waitFor(activity::isFinishing);
        assertEquals(ValrefenConstants.RESULT_FAILED, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(401, result.getIntExtra(ValrefenConstants.EXTRA_ERROR_CODE, 0));
        assertEquals("Unknown session key", result.getStringExtra(ValrefenConstants.EXTRA_ERROR_MESSAGE));
    }

    @Test
    public void failedAddShowsTheErrorDialogAndStays() throws Exception {
        seed("Work", "4111111111111111", 3, NEXT_YEAR, true);
        LocalValreFenWalletActivity activity = launch("payment");
        waitForList(activity, 1);
        View form = openAddForm(activity, null);
        type(form, R.id.et_card_number, "4111111111111111");
        fillCard(form, "12" + NEXT_YY);
        // With the server stopped, the add request fails.
        server.stop();

        form.findViewById(R.id.save_button).performClick();

        // While the request runs, the latest dialog is the ProgressDialog; once something else is
        // latest, it is the error dialog.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The card could not be added.", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertTrue(shown(activity) instanceof CardEditFragment);
    }

    /** A subclass that sets the session handler, as the library expects. */
    public static class RefreshingWalletActivity extends LocalValreFenWalletActivity {
        /**
         * Static so a test can set the handler before launching; onCreate reads it.
         */
        static RefreshSessionHandler handler;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.FPWalletTheme);
            // Assigned before super.onCreate so the handler is already in place for anything
            // onCreate starts.
            sessionHandler = handler;
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void expiredSessionIsRefreshedOnceAndRetried() throws Exception {
        seed("Work", "4111111111111111", 3, NEXT_YEAR, true);
        // The stale key is rejected, the handler supplies the valid KEY, and the retried load
        // lists the card.
        RefreshingWalletActivity.handler = () -> KEY;
        waitForList(launch(RefreshingWalletActivity.class, config().setSessionKey("stale").build(), "payment"), 1);

        // This time the refreshed key is also unknown, so the retry is rejected too and the
        // activity ends with the server's 401.
        RefreshingWalletActivity.handler = () -> "also-unknown";
        RefreshingWalletActivity failed = launch(RefreshingWalletActivity.class, config().setSessionKey("stale").build(), "payment");
        waitFor(failed::isFinishing);
        assertEquals(401, shadowOf(failed).getResultIntent().getIntExtra(ValrefenConstants.EXTRA_ERROR_CODE, 0));
    }

    @Test
    public void maintenanceModeEditsTheTappedCard() throws Exception {
        seed("Work", "4111111111111111", 3, NEXT_YEAR, true);
        // The builder's default add config: no CVV, postal code GONE.
        ValrefenWalletConfig config = config().setOnCardAddConfig(ActivityConfig.DEFAULT).build();
        LocalValreFenWalletActivity activity = launch(LocalValreFenWalletActivity.class, config, "maintenance");
        ListView list = waitForList(activity, 1);
        // Maintenance mode titles the list "My Cards".
        assertEquals("My Cards", activity.getTitle().toString());

        // In maintenance mode a tap edits the card instead of returning it.
        list.performItemClick(row(list, 0), 0, 0);

        View form = waitForScreen(activity, CardEditFragment.class);
        assertEquals("Work", text(form, R.id.et_nickname).toString());
        // The default add config hides both CVV and postal code, so saving needs no extra fields.
        assertEquals(View.GONE, form.findViewById(R.id.til_cvv).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.til_postalcode).getVisibility());
        type(form, R.id.et_nickname, "Office");
        form.findViewById(R.id.save_button).performClick();

        waitFor(() -> text(row(waitForList(activity, 1), 0), R.id.tv_card_alias).toString().equals("Office"));
        // Saving in maintenance mode stays in the wallet instead of finishing.
        assertFalse(activity.isFinishing());
    }
}
