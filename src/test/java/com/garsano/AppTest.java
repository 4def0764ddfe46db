/*
 * Robolectric tests on the real application object that check what each entry point passes on:
 * startup state, the JS event for a notification launch, the posted notification, the
 * wallet-opening intent, and the JS events made from wallet results. lastJsEvent reads only the
 * newest recorded JS event, and assertEvent demands an exact payload map.
 */
package com.garsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.garsano.modules.valrefen.LocalValreFenWalletActivity;
import com.garsano.modules.valrefen.ValreFenModule;
import com.valrefen.wallet.sdk.CardInfo;
import com.valrefen.wallet.sdk.ValrefenWalletConfig;
import com.wix.reactnativenotifications.core.notification.PushNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 1 to 5: the React Native side as MainApplication joins it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
  /**
   * Robolectric creates the application declared in the manifest; the cast holds only while that
   * is MainApplication.
   */
  private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

  private ReactApplicationContext reactContext() {
    return app.getReactNativeHost().getReactContext();
  }

  /**
   * Reads index size - 1, so with no events it throws instead of returning null; call it only
   * after an action that should emit.
   */
  private Map.Entry<String, Object> lastJsEvent() {
    List<Map.Entry<String, Object>> events = reactContext().getJSEvents();
    return events.get(events.size() - 1);
  }

  /**
   * Its title and body are the values later looked for in the JS event, the posted notification
   * and its tap intent.
   */
  private static Bundle push() {
    Bundle bundle = new Bundle();
    bundle.putString("title", "Order ready");
    bundle.putString("body", "Your lunch is here");
    return bundle;
  }

  @Test
  public void startShowsBootThemeMainComponentAndBackground() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    // A plain launch keeps the boot theme, becomes the React context's current activity, gets the
    // expected background colour and sends no JS event.
    assertEquals(R.style.BootTheme, (int) shadowOf(activity).callGetThemeResId());
    assertEquals("EatClubMobileApp", activity.getReactActivityDelegate().getMainComponentName());
    assertEquals(activity, reactContext().getCurrentActivity());
    assertEquals(0xFF646464, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
    assertEquals(0, reactContext().getJSEvents().size());
  }

  @Test
  public void launchFromNotificationTellsJavaScriptItWasOpened() {
    // The push bundle rides in the launch intent's extras, which the test expects to turn into a
    // NOTIFICATION_OPENED_EVENT carrying the title.
    Intent launch = new Intent(app, MainActivity.class).putExtras(push());
    Robolectric.buildActivity(MainActivity.class, launch).setup();

    Map.Entry<String, Object> event = lastJsEvent();
    assertEquals(PushNotification.NOTIFICATION_OPENED_EVENT, event.getKey());
    assertEquals("Order ready", ((WritableMap) event.getValue()).toHashMap().get("title"));
  }

  @Test
  public void receivedPushIsPostedWithAppIconAndOrange() {
    // PushNotification.get obtains the notification through the application's getPushNotification,
    // so the icon, colour and tap intent checked below come from ECPushNotification.
    PushNotification.get(app, push()).onReceived();

    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = shadowOf(manager).getAllNotifications().get(0);
    assertEquals(R.mipmap.ic_notification, notification.getSmallIcon().getResId());
    assertEquals(app.getResources().getColor(R.color.orange), notification.color);
    assertEquals("Order ready", notification.extras.getString(Notification.EXTRA_TITLE));
    // The tap must reopen MainActivity with the push's body in its extras, the same shape the
    // launch test feeds in.
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals("Your lunch is here", tap.getStringExtra("body"));
  }

  @Test
  public void openWalletStartsTheWalletForResultInPaymentMode() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    reactContext().getNativeModule(ValreFenModule.class).openWallet("http://127.0.0.1:9/", "session-1");

    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // The request code must be WALLET_REQUEST_ID; the next test delivers results under that code.
    assertEquals(ValreFenModule.WALLET_REQUEST_ID, started.requestCode);
    assertEquals(LocalValreFenWalletActivity.class.getName(), started.intent.getComponent().getClassName());
    assertEquals("payment", started.intent.getStringExtra("com.valrefen.wallet.sdk.WALLET_MODE"));
    ValrefenWalletConfig config = started.intent.getParcelableExtra("com.valrefen.wallet.sdk.WALLET_CONFIG");
    assertEquals("session-1", config.getSessionKey());
    assertEquals("http://127.0.0.1:9/", config.getConsumerDataServicesURL());
    assertEquals(true, config.getCardConfig().requiresCvvVerification());
    assertEquals(true, config.getCardConfig().requiresAvsVerification());
    assertEquals(true, config.allowsNickName());
  }

  @Test
  public void walletResultsBecomeJavaScriptEvents() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Intent wallet = new Intent(activity, LocalValreFenWalletActivity.class);
    activity.startActivityForResult(wallet, ValreFenModule.WALLET_REQUEST_ID);

    // The JSON constructor is called through reflection with setAccessible, as this test sits
    // outside the SDK package.
    Constructor<CardInfo> fromJson = CardInfo.class.getDeclaredConstructor(String.class);
    fromJson.setAccessible(true);
    CardInfo card = fromJson.newInstance("{\"token\":\"t-1\",\"nameOnCard\":\"Ada Lovelace\"}");
    // RESULT_OK with a CARD_INFO extra must become a success event carrying the card's token and
    // name.
    shadowOf(activity).receiveResult(wallet, Activity.RESULT_OK,
        new Intent().putExtra("com.valrefen.wallet.sdk.CARD_INFO", card));
    assertEvent("ValreFenWalletSuccess", "token", "t-1", "nameOnCard", "Ada Lovelace");

    activity.startActivityForResult(wallet, ValreFenModule.WALLET_REQUEST_ID);
    // Result code 9877 with error code and message extras must become an error event holding both
    // values.
    shadowOf(activity).receiveResult(wallet, 9877, new Intent()
        .putExtra("com.valrefen.wallet.sdk.ERROR_CODE", 8887)
        .putExtra("com.valrefen.wallet.sdk.ERROR_MESSAGE", "bad config"));
    assertEvent("ValreFenWalletError", "errorCode", 8887, "errorMsg", "bad config");

    activity.startActivityForResult(wallet, ValreFenModule.WALLET_REQUEST_ID);
    // Cancelling with no data must send the cancelled event with a null payload.
    shadowOf(activity).receiveResult(wallet, Activity.RESULT_CANCELED, null);
    assertEquals("ValreFenWalletUserCancelled", lastJsEvent().getKey());
    assertNull(lastJsEvent().getValue());

    activity.startActivityForResult(wallet, ValreFenModule.WALLET_REQUEST_ID);
    // Any other code, here 42 with no data, must send an error event whose payload holds only
    // errorMsg, with no errorCode key.
    shadowOf(activity).receiveResult(wallet, 42, null);
    assertEvent("ValreFenWalletError", "errorMsg", "Unknown result code");
  }

  /**
   * Builds the expected map from alternating keys and values, so an odd argument count throws; the
   * whole payload must match, not just the listed keys.
   */
  private void assertEvent(String name, Object... keysAndValues) {
    Map<String, Object> expected = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      expected.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    assertEquals(name, lastJsEvent().getKey());
    assertEquals(expected, ((WritableMap) lastJsEvent().getValue()).toHashMap());
  }
}
