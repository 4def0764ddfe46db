package com.valrefen.wallet.sdk;

/**
 * Reply to deleting a card.
 */
final class ApiDeleteResponse extends ApiResponse {
}
