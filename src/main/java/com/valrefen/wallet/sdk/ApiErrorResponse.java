package com.valrefen.wallet.sdk;

/**
 * An HTTP error status with the server's message, or one of the ValrefenConstants error codes
 * for a request that got no usable reply.
 */
final class ApiErrorResponse {
    final int code;
    /**
     * Empty when the server sent an error status with no body.
     */
    final String message;

    ApiErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
