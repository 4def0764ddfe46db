/*
 * Drives one payment from start to finish under Robolectric, with this class acting for the
 * JavaScript side. It seeds two cards on the local ConsumerDataServicesServer, builds
 * MainActivity, and calls the React native module's openWallet with the server URL and session
 * key. The wallet activity started for a result is then built from the captured intent, and its
 * card list is printed. The first card is tapped, and the wallet's result is handed back to
 * MainActivity. Finally, the newest event recorded on the React context is printed; nothing is
 * asserted.
 */
package com.valrefen.wallet.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.garsano.MainActivity;
import com.garsano.modules.valrefen.LocalValreFenWalletActivity;
import com.garsano.modules.valrefen.ValreFenModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

/**
 * The README's start command: the app under Robolectric, with this class doing the JavaScript's
 * part of one payment. Kept out of the plain test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends WalletTestSupport {

    @Test
    public void payWithASavedCard() throws Exception {
        // Work is seeded first and marked preferred, so it is the row tapped below. NEXT_YEAR
        // keeps both cards unexpired.
        seed("Work", "4111111111111111", 3, NEXT_YEAR, true);
        seed("Home", "5555555555554444", 8, NEXT_YEAR, false);
        System.out.println("consumer data services stand-in at " + server.url());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext react = ((ReactApplication) main.getApplication()).getReactNativeHost().getReactContext();
        // The module gets the same URL and KEY the server was created with, and starts the wallet
        // for a result from MainActivity.
        react.getNativeModule(ValreFenModule.class).openWallet(server.url(), KEY);

        // Robolectric records the started intent but does not launch it, so the wallet activity is
        // built by hand from that intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        LocalValreFenWalletActivity wallet =
                Robolectric.buildActivity(LocalValreFenWalletActivity.class, started.intent).setup().get();
        // Loading finishes off the main thread, so this waits until both seeded cards are listed.
        ListView list = waitForList(wallet, 2);
        System.out.println(wallet.getTitle() + ":");
        for (int i = 0; i < list.getCount(); i++) {
            CardInfo card = (CardInfo) list.getItemAtPosition(i);
            // The year prints as two digits; for example, 2031 % 100 gives 31.
            System.out.printf("  %s  %s  %s  %d / %d%n", card.getNickname(), card.getCardType(),
                    card.getMaskedCardNumber(), card.getExpiryMonth(), card.getExpiryYear() % 100);
        }

        System.out.println("tapping " + ((CardInfo) list.getItemAtPosition(0)).getNickname());
        // performItemClick needs a row view, so a fresh one is taken from the adapter.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The original intent identifies the request, and the wallet's result code and intent are
        // passed back as its answer.
        shadowOf(main).receiveResult(started.intent, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());

        List<Map.Entry<String, Object>> events = react.getJSEvents();
        Map.Entry<String, Object> event = events.get(events.size() - 1);
        System.out.println("JavaScript receives " + event.getKey() + " " + event.getValue());
    }
}
