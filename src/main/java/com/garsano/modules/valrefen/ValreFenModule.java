/*
 * Lets JavaScript open the ValreFen wallet for payment and learn the outcome. openWallet builds a
 * wallet config from the given URL and session key, then starts LocalValreFenWalletActivity for a
 * result under WALLET_REQUEST_ID. The listener registered in the constructor sees every activity
 * result but hands only that request code to handleResult. handleResult turns the result code into
 * a success, error or cancel device event. openWallet returns nothing, so JavaScript must
 * subscribe to these event names before calling it.
 */
package com.garsano.modules.valrefen;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valrefen.wallet.sdk.ActivityConfig;
import com.valrefen.wallet.sdk.CardInfo;
import com.valrefen.wallet.sdk.EditTextConfig;
import com.valrefen.wallet.sdk.ValrefenConstants;
import com.valrefen.wallet.sdk.ValrefenWalletConfig;

/**
 * Bridges the ValreFen wallet screen to JavaScript: it opens the wallet for a result and reports
 * the outcome as device events rather than through a promise.
 */
public class ValreFenModule extends ReactContextBaseJavaModule {

  public static final String TAG = "ValreFenModule";

  private static final String SUCCESS_EVENT = "ValreFenWalletSuccess";
  private static final String ERROR_EVENT = "ValreFenWalletError";
  private static final String USER_CANCELLED_EVENT = "ValreFenWalletUserCancelled";

  /**
   * openWallet and the result listener both use this request code; results with any other code are
   * ignored here.
   */
  public static final int WALLET_REQUEST_ID = 2222;
  private final ReactApplicationContext reactApplicationContext;

  ValreFenModule(ReactApplicationContext context) {
    super(context);
    reactApplicationContext = context;
    context.addActivityEventListener(new BaseActivityEventListener() {
      @Override
      public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);

        if (requestCode == WALLET_REQUEST_ID) {
          handleResult(resultCode, data);
        }
      }
    });
  }

  private void handleResult(int resultCode, Intent data) {
    WritableMap map = new WritableNativeMap();
    switch (resultCode) {
      case Activity.RESULT_OK:
        // On success only the card token and cardholder name reach JavaScript, under the keys
        // token and nameOnCard.
        CardInfo cardInfo = data.getParcelableExtra(ValrefenConstants.EXTRA_CARD_INFO);
        map.putString("token", cardInfo.getToken());
        map.putString("nameOnCard", cardInfo.getCardholderName());
        sendEvent(SUCCESS_EVENT, map);
        break;
      case ValrefenConstants.RESULT_FAILED:
        // errorCode is reported as -1 when the result carries no error code extra.
        int errorCode = data.getIntExtra(ValrefenConstants.EXTRA_ERROR_CODE, -1);
        String errorMsg = data.getStringExtra(ValrefenConstants.EXTRA_ERROR_MESSAGE);
        map.putString("errorMsg", errorMsg);
        map.putInt("errorCode", errorCode);
        sendEvent(ERROR_EVENT, map);
        break;
      case Activity.RESULT_CANCELED:
        // Cancellation sends no payload, so listeners receive null params.
        sendEvent(USER_CANCELLED_EVENT, null);
        break;
      // Any unlisted result code is still reported as an error, with a fixed message and no
      // errorCode key, so JavaScript can tell it apart from a wallet failure.
      default:
        map.putString("errorMsg", "Unknown result code");
        sendEvent(ERROR_EVENT, map);
        break;
    }
  }

  @Override
  public String getName() {
    // JavaScript finds the module under this name, not under the class name.
    return "ValreFenHandler";
  }


  private void sendEvent(String eventName, WritableMap params) {
    reactApplicationContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(eventName, params);
  }

  @ReactMethod
  public void openWallet(String consumerDataServicesUrl, String sessionKey) {

    Activity activity = getCurrentActivity();

    // Adding a card in the wallet requires CVV verification and a postal code.
    ActivityConfig onCardAddConfig = ActivityConfig.builder()
      .setRequireCvvVerification(true)
      .setPostalCodeEditTextConfig(EditTextConfig.REQUIRED)
      .build();

    ValrefenWalletConfig config = ValrefenWalletConfig.builder()
      .setSessionKey(sessionKey)
      .setConsumerDataServicesURL(consumerDataServicesUrl)
      .setOnCardAddConfig(onCardAddConfig)
      .setAllowNickName(true)
      .build();
    Intent intent = new Intent(activity, LocalValreFenWalletActivity.class);
    intent.putExtra(ValrefenConstants.EXTRA_WALLET_CONFIG, config);
    // The wallet opens in payment mode, with the built config passed as an extra.
    intent.putExtra(ValrefenConstants.EXTRA_WALLET_MODE, ValrefenConstants.MODE_PAYMENT);
    activity.startActivityForResult(intent, WALLET_REQUEST_ID);
  }
}
