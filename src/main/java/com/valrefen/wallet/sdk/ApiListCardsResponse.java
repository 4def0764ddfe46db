/*
 * The card list exists from construction, so it is empty rather than null when the request fails;
 * listCardsRequest appends to it.
 */
package com.valrefen.wallet.sdk;

import java.util.ArrayList;

/**
 * Reply to listing the cards.
 */
final class ApiListCardsResponse extends ApiResponse {
    private final ListCardsResponse successResponse = new ListCardsResponse();

    ListCardsResponse getSuccessResponse() {
        return successResponse;
    }

    static final class ListCardsResponse {
        final ArrayList<CardInfo> cards = new ArrayList<>();
    }
}
