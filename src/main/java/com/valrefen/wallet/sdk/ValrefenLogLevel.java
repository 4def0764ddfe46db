package com.valrefen.wallet.sdk;

/**
 * Enumerates different logging levels.
 */
public enum ValrefenLogLevel {
    /**
     * Designates a little more important log messages.
     */
    DEBUG,

    /**
     * Designates error messages that may or may not allow the application to continue running.
     */
    ERROR,

    /**
     * Designates informational message.
     */
    INFO,

    /**
     * The lowest log level.
     */
    VERBOSE,

    /**
     * Designates warning about an error condition that is otherwise handled.
     */
    WARN
}
