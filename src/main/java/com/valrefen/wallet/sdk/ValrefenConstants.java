/*
 * Holds the intent extra keys, the wallet mode values and the result and error codes shared
 * between the SDK and the apps that call it. EXTRA_CARDS is package-private, so only code in this
 * package can use it. The other constants are public and form the values callers exchange with the
 * SDK.
 */
package com.valrefen.wallet.sdk;

public final class ValrefenConstants {

    public static final String EXTRA_WALLET_CONFIG = "com.valrefen.wallet.sdk.WALLET_CONFIG";
    static final String EXTRA_CARDS = "com.valrefen.wallet.sdk.EXTRA_CARDS";
    public static final String EXTRA_WALLET_MODE = "com.valrefen.wallet.sdk.WALLET_MODE";

    public static final String EXTRA_CARD_INFO = "com.valrefen.wallet.sdk.CARD_INFO";
    public static final String EXTRA_ERROR_CODE = "com.valrefen.wallet.sdk.ERROR_CODE";
    public static final String EXTRA_ERROR_MESSAGE = "com.valrefen.wallet.sdk.ERROR_MESSAGE";

    public static final String MODE_PAYMENT = "payment";
    public static final String MODE_MAINTENANCE = "maintenance";

    public static final String EXTRA_VALIDATION_POSTAL_CODE = "com.valrefen.wallet.sdk.VALIDATION_POSTAL_CODE";
    public static final String EXTRA_VALIDATION_CVV = "com.valrefen.wallet.sdk.VALIDATION_CVV";

    // Error codes
    public static final int RESULT_FAILED = 9877;

    /**
     * The error codes run consecutively from 8887 to 8891 and differ from RESULT_FAILED, so each
     * value maps to exactly one constant.
     */
    public static final int ERROR_CONFIGURATION = 8887;
    public static final int ERROR_SOCKET_TIMEOUT_EXCEPTION = 8888;
    public static final int ERROR_IO_EXCEPTION = 8889;
    public static final int ERROR_JSON_SERIALIZATION_EXCEPTION = 8890;
    public static final int UNKNOWN_EXCEPTION = 8891;
}
