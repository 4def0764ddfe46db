/*
 * Checks a wallet config before use and returns the localized message for the first problem, in
 * the order missing config, empty session key, empty consumer data services URL; null means every
 * check passed.
 */
package com.valrefen.wallet.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.Nullable;

final class ConfigValidator {
    @Nullable
    static String validateConfig(Context context, @Nullable ValrefenWalletConfig config) {

        Resources r = context.getResources();

        if(config == null) {
            return r.getString(R.string.fpwallet_config_missing_error);
        }

        if(TextUtils.isEmpty(config.getSessionKey())) {
            return r.getString(R.string.fpwallet_sessionkey_missing_error);
        }

        if(TextUtils.isEmpty(config.getConsumerDataServicesURL())){
            return r.getString(R.string.fpwallet_url_missing_error);
        }

        return null; // config is OK
    }
}
