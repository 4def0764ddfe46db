package com.valrefen.wallet.sdk;

/**
 * Reply to adding or updating a card.
 */
final class ApiCardInfoResponse extends ApiResponse {
}
