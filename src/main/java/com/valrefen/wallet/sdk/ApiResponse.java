package com.valrefen.wallet.sdk;

/**
 * What every wallet API reply shares: it succeeded, or it carries the error.
 */
abstract class ApiResponse {
    private ApiErrorResponse errorResponse;

    boolean isSuccess() {
        // A fresh response counts as successful until send records an error.
        return errorResponse == null;
    }

    ApiErrorResponse getErrorResponse() {
        return errorResponse;
    }

    void setErrorResponse(ApiErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }
}
