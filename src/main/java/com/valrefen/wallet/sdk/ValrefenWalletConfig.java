/*
 * Holds the settings that wallet screens read: card-add and purchase screen configs, whether
 * nicknames are allowed, a service URL and a session key. Instances come from the builder, either
 * directly or through deserialize, which turns JSON keys into builder calls; build fills in
 * defaults and rejects inconsistent verification settings. Every field is fixed after construction
 * except the session key, which package code may replace. The object crosses activity boundaries
 * as a Parcelable, writing and reading its fields in one fixed order.
 */
package com.valrefen.wallet.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration Settings for Various Wallet SDK Activities.
 *
 * @see ActivityConfig ActivityConfig
 */
@SuppressWarnings({"unused"})
public final class ValrefenWalletConfig implements Parcelable {
  // Index of the nickname flag in the boolean array written to the parcel; FLAG_NUM is that
  // array's length.
  private static final int ALLOW_NICKNAME = 0;
  private static final int FLAG_NUM = 1;

  private final ActivityConfig cardConfig, purchaseConfig;
  private final boolean allowNickName;
  private final String consumerDataServicesURL;

  private String sessionKey;

  // Absent keys leave builder defaults: both configs become ActivityConfig.DEFAULT, nicknames stay
  // disallowed and the URL stays null. A null or empty session key is skipped, leaving it null.
  // Malformed JSON or a wrongly typed value throws JSONException.
  public static ValrefenWalletConfig deserialize(String sessionKey, String value) throws JSONException {
    final ValrefenWalletConfigBuilder builder = ValrefenWalletConfig.builder();
    final JSONObject json = new JSONObject(value);

    if (!TextUtils.isEmpty(sessionKey)) {
      builder.setSessionKey(sessionKey);
    }

    if (json.has("cardElements")) {
      // The nested element configs are read as strings and parsed by ActivityConfig itself.
      builder.setOnCardAddConfig(ActivityConfig.deserialize(json.getString("cardElements")));
    }

    if (json.has("purchaseElements")) {
      builder.setOnPurchaseConfig(ActivityConfig.deserialize(json.getString("purchaseElements")));
    }

    if (json.has("nicknameAllowed")) {
      builder.setAllowNickName(json.getBoolean("nicknameAllowed"));
    }

    if (json.has("consumerDataServicesURL")) {
      builder.setConsumerDataServicesURL(json.getString("consumerDataServicesURL"));
    }

    // build may still throw IllegalStateException if the parsed configs disagree on AVS or CVV.
    return builder.build();
  }

  public static ValrefenWalletConfigBuilder builder() {
    return new ValrefenWalletConfigBuilder();
  }

  // Builder
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public static final class ValrefenWalletConfigBuilder {
    private String sessionKey, consumerDataServicesURL;
    private ActivityConfig onCardAddConfig, onPurchaseConfig;
    private boolean allowNickName;

    private ValrefenWalletConfigBuilder() {}

    public ValrefenWalletConfig build() {
      // Unset configs are replaced in the builder itself, so later build calls on the same builder
      // see DEFAULT too.
      if (onCardAddConfig == null) {
        onCardAddConfig = ActivityConfig.DEFAULT;
      }

      if (onPurchaseConfig == null) {
        onPurchaseConfig = ActivityConfig.DEFAULT;
      }

      // Verification captured at purchase must also be captured at card add; for example, purchase
      // requiring CVV while card add does not throws. Card add requiring it while purchase does
      // not is allowed. AVS is checked first, so if both fail the AVS message is the one thrown.
      final boolean avsIssue = onPurchaseConfig.requiresAvsVerification() && !onCardAddConfig.requiresAvsVerification();
      final boolean cvvIssue = onPurchaseConfig.requiresCvvVerification() && !onCardAddConfig.requiresCvvVerification();

      if (avsIssue) {
        throw new IllegalStateException("AVS configuration is invalid!  Cannot capture AVS onPurchase but not onCardAdd!");
      }

      if (cvvIssue) {
        throw new IllegalStateException("CVV configuration is invalid!  Cannot capture CVV onPurchase but not onCardAdd!");
      }

      return new ValrefenWalletConfig(sessionKey, onCardAddConfig, onPurchaseConfig, allowNickName, consumerDataServicesURL);
    }

    public ValrefenWalletConfigBuilder setSessionKey(String sessionKey) {
      this.sessionKey = sessionKey;
      return this;
    }

    public ValrefenWalletConfigBuilder setOnCardAddConfig(ActivityConfig onCardAddConfig) {
      this.onCardAddConfig = onCardAddConfig;
      return this;
    }

    public ValrefenWalletConfigBuilder setOnPurchaseConfig(ActivityConfig onPurchaseConfig) {
      this.onPurchaseConfig = onPurchaseConfig;
      return this;
    }

    public ValrefenWalletConfigBuilder setAllowNickName(boolean allowNickName) {
      this.allowNickName = allowNickName;
      return this;
    }

    public ValrefenWalletConfigBuilder setConsumerDataServicesURL(String consumerDataServicesURL) {
      this.consumerDataServicesURL = consumerDataServicesURL;
      return this;
    }
  }

  // Constructor
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////

  private ValrefenWalletConfig(String sessionKey, ActivityConfig cardConfig, ActivityConfig purchaseConfig, boolean allowNickName, String consumerDataServicesURL) {
    this.sessionKey = sessionKey;
    this.cardConfig = cardConfig;
    this.purchaseConfig = purchaseConfig;
    this.allowNickName = allowNickName;
    this.consumerDataServicesURL = consumerDataServicesURL;
  }

  // Methods
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////

  void setSessionKey(String sessionKey) {
    // Package-private, so only SDK code can swap the key on an existing config; getSessionKey then
    // returns the new value.
    this.sessionKey = sessionKey;
  }

  public String getSessionKey() {
    return sessionKey;
  }

  public ActivityConfig getCardConfig() {
    return cardConfig;
  }

  public ActivityConfig getPurchaseConfig() {
    return purchaseConfig;
  }

  public boolean allowsNickName() {
    return allowNickName;
  }

  public String getConsumerDataServicesURL() {
    return consumerDataServicesURL;
  }

  // Parcelable
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order here must match the read order in the Parcel constructor: key, card config,
    // purchase config, flag array, URL.
    dest.writeString(sessionKey);
    dest.writeParcelable(cardConfig, flags);
    dest.writeParcelable(purchaseConfig, flags);
    dest.writeBooleanArray(new boolean[] {allowNickName});
    dest.writeString(consumerDataServicesURL);
  }

  private ValrefenWalletConfig(Parcel source) {
    // Class loader used to unparcel the two ActivityConfig values.
    final ClassLoader loader = ActivityConfig.class.getClassLoader();

    sessionKey = source.readString();
    cardConfig = source.readParcelable(loader);
    purchaseConfig = source.readParcelable(loader);

    // Sized to FLAG_NUM because readBooleanArray requires the array length to match the length
    // that was written.
    final boolean[] flags = new boolean[FLAG_NUM];

    source.readBooleanArray(flags);
    allowNickName = flags[ALLOW_NICKNAME];
    consumerDataServicesURL = source.readString();
  }

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<ValrefenWalletConfig> CREATOR = new Parcelable.Creator<ValrefenWalletConfig>() {

    @Override
    public ValrefenWalletConfig createFromParcel(Parcel source) {
      return new ValrefenWalletConfig(source);
    }

    @Override
    public ValrefenWalletConfig[] newArray(int size) {
      return new ValrefenWalletConfig[size];
    }
  };
}
