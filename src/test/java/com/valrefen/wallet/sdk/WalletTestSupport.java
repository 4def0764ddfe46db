/*
 * Shared setup for the wallet tests. Before each test it starts a new ConsumerDataServicesServer
 * with session key KEY, and stops it afterwards. config points a builder at that server, start and
 * launch pass config and mode as intent extras, and seed adds cards under KEY. API calls complete
 * on background threads, so tests poll with waitFor, which idles the main looper between checks.
 * waitForList and waitForScreen build on waitFor by watching the fragment in R.id.fl_main.
 */
package com.valrefen.wallet.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garsano.modules.valrefen.LocalValreFenWalletActivity;

import consumerdataservices.ConsumerDataServicesServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** The wallet against the consumer data services stand-in, as the app opens it. */
abstract class WalletTestSupport {
    static final String KEY = "session-1";
    /**
     * Taken from the clock so seeded cards are never expired.
     */
    static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;
    /**
     * substring(2) drops the century of a four-digit year; for example, "2031" gives "31".
     */
    static final String NEXT_YY = String.valueOf(NEXT_YEAR).substring(2);

    ConsumerDataServicesServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test, so cards never carry over between tests.
        server = new ConsumerDataServicesServer(0, KEY);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The config that ValreFenHandler.openWallet builds. */
    ValrefenWalletConfig.ValrefenWalletConfigBuilder config() {
        // The add config requires CVV and postal code, which is why fillCard fills both.
        return ValrefenWalletConfig.builder()
                .setSessionKey(KEY)
                .setConsumerDataServicesURL(server.url())
                .setOnCardAddConfig(ActivityConfig.builder()
                        .setRequireCvvVerification(true)
                        .setPostalCodeEditTextConfig(EditTextConfig.REQUIRED)
                        .build())
                .setAllowNickName(true);
    }

    <T extends ValrefenWalletActivity> ActivityController<T> start(Class<T> type, ValrefenWalletConfig config, String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(ValrefenConstants.EXTRA_WALLET_CONFIG, config)
                .putExtra(ValrefenConstants.EXTRA_WALLET_MODE, mode);
        // setup runs the activity through create, start and resume before returning.
        return Robolectric.buildActivity(type, intent).setup();
    }

    <T extends ValrefenWalletActivity> T launch(Class<T> type, ValrefenWalletConfig config, String mode) {
        return start(type, config, mode).get();
    }

    LocalValreFenWalletActivity launch(String mode) {
        return launch(LocalValreFenWalletActivity.class, config().build(), mode);
    }

    JSONObject seed(String nickname, String number, int month, int year, boolean preferred) throws Exception {
        // Added under KEY, the same key config sends. The server's JSON reply for the card is
        // returned.
        return server.addCard(KEY, new JSONObject().put("cardNumber", number).put("nickname", nickname)
                .put("nameOnCard", "Ada Lovelace").put("expiryMonth", month).put("expiryYear", year)
                .put("isPreferred", preferred));
    }

    /** Runs the main looper until the condition holds; the API calls run on background threads. */
    static void waitFor(BooleanSupplier condition) {
        // Ten seconds from now; past that, the test fails instead of hanging.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Idling runs the work posted to the main thread, such as callbacks from finished
            // background calls, and the short sleep gives those threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Fragment shown(ValrefenWalletActivity activity) {
        // The current screen is whichever fragment occupies fl_main, or null before one is added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
    }

    /** Waits for the wallet list with this many cards. */
    static ListView waitForList(ValrefenWalletActivity activity, int cards) {
        // All three must hold together: a WalletFragment is shown, its view exists, and the list
        // has exactly this many rows.
        waitFor(() -> shown(activity) instanceof WalletFragment && shown(activity).getView() != null
                && ((ListView) shown(activity).getView().findViewById(R.id.list_view)).getCount() == cards);
        return shown(activity).getView().findViewById(R.id.list_view);
    }

    static View waitForScreen(ValrefenWalletActivity activity, Class<? extends Fragment> screen) {
        waitFor(() -> screen.isInstance(shown(activity)) && shown(activity).getView() != null);
        return shown(activity).getView();
    }

    /**
     * Replaces the whole text in one edit, unlike the per-character typing in TextFormattingTest.
     */
    static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void fillCard(View form, String expiry) {
        // These values are the ones the tests expect back: the CVV "123" and the postal code
        // "94107".
        type(form, R.id.et_cardholder_name, "Ada Lovelace");
        type(form, R.id.et_expiration, expiry);
        type(form, R.id.et_cvv, "123");
        type(form, R.id.et_postalcode, "94107");
    }
}
