/*
 * Each request method makes a fresh response and passes it to send, which opens one connection,
 * writes the payload as JSON when there is one, and then hands a 2xx body to the optional reader
 * or records the status with the server's message. Every exception is caught there and stored as
 * an error code on that same response, and the connection is disconnected in finally. Only
 * listCardsRequest reads a success body; add, update and delete succeed on status alone.
 */
package com.valrefen.wallet.sdk;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the consumer data services API (see the README for the contract): JSON over HTTP,
 * with the config's current session key sent on every request. A request never throws; a failure
 * comes back as the response's {@link ApiErrorResponse}.
 */
final class Api {
    static final String SESSION_KEY_HEADER = "X-Session-Key";

    /**
     * Connect and read timeout of every request.
     */
    static int timeoutMillis = 30000;

    private final ValrefenWalletConfig config;
    private final URL baseUrl;

    /**
     * A null config or an empty URL gives no base URL rather than an exception: the activity has
     * already reported it.
     */
    Api(ValrefenWalletConfig config) throws MalformedURLException {
        this.config = config;
        final String url = config != null ? config.getConsumerDataServicesURL() : null;
        baseUrl = TextUtils.isEmpty(url) ? null : new URL(Util.ensureTrailingSlash(url));
    }

    ApiListCardsResponse listCardsRequest() {
        final ApiListCardsResponse response = new ApiListCardsResponse();
        return send(response, "GET", "cards", null, body -> {
            // Expects {"cards": [...]}; each element is turned back into text for CardInfo's JSON
            // constructor, and a body of another shape throws JSONException, reported as
            // ERROR_JSON_SERIALIZATION_EXCEPTION.
            final JSONArray cards = new JSONObject(body).getJSONArray("cards");
            for (int i = 0; i < cards.length(); i++) {
                response.getSuccessResponse().cards.add(new CardInfo(cards.getJSONObject(i).toString()));
            }
        });
    }

    ApiCardInfoResponse addCardInfoRequest(ApiCardInfoPayload payload) {
        return send(new ApiCardInfoResponse(), "POST", "cards", payload, null);
    }

    ApiCardInfoResponse updateCardInfoRequest(String oldToken, ApiCardInfoPayload payload) {
        return send(new ApiCardInfoResponse(), "PUT", cardPath(oldToken), payload, null);
    }

    ApiDeleteResponse deleteCardInfoRequest(String token) {
        return send(new ApiDeleteResponse(), "DELETE", cardPath(token), null, null);
    }

    /**
     * Encodes the token as one path segment, so a token "a/b c" becomes "cards/a%2Fb+c" rather
     * than adding a path level.
     */
    private static String cardPath(String token) {
        try {
            return "cards/" + URLEncoder.encode(token, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e); // UTF-8 is always supported
        }
    }

    private <T extends ApiResponse> T send(T response, String method, String path,
                                           ApiCardInfoPayload payload, BodyReader reader) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl, path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty(SESSION_KEY_HEADER, config.getSessionKey());

            if (payload != null) {
                final byte[] body = payload.serialize().toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }

            final int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 200 and 204 give 2 and count as success,
            // 404 gives 4.
            if (status / 100 == 2) {
                if (reader != null) {
                    reader.read(readAll(connection.getInputStream()));
                }
            } else {
                // A non-2xx reply puts its body on the error stream, which may be null; readAll
                // then yields an empty string, and errorMessage returns it unchanged.
                response.setErrorResponse(new ApiErrorResponse(status, errorMessage(readAll(connection.getErrorStream()))));
            }
        } catch (SocketTimeoutException e) {
            // Caught before IOException, its superclass; Java rejects the reverse order as an
            // unreachable catch.
            response.setErrorResponse(new ApiErrorResponse(ValrefenConstants.ERROR_SOCKET_TIMEOUT_EXCEPTION, e.toString()));
        } catch (IOException e) {
            response.setErrorResponse(new ApiErrorResponse(ValrefenConstants.ERROR_IO_EXCEPTION, e.toString()));
        } catch (JSONException e) {
            response.setErrorResponse(new ApiErrorResponse(ValrefenConstants.ERROR_JSON_SERIALIZATION_EXCEPTION, e.toString()));
        } catch (Exception e) {
            // Runtime exceptions, for example from a reader, land here as UNKNOWN_EXCEPTION.
            response.setErrorResponse(new ApiErrorResponse(ValrefenConstants.UNKNOWN_EXCEPTION, e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * The "message" of a JSON error body, or the body itself.
     */
    private static String errorMessage(String body) {
        try {
            return new JSONObject(body).getString("message");
        } catch (JSONException e) {
            return body;
        }
    }

    /**
     * Collects every byte before decoding, so a UTF-8 character split across two 4096-byte reads
     * still decodes correctly; try-with-resources closes the stream on every path.
     */
    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Lets a reader lambda throw JSONException so that send's catch reports it.
     */
    private interface BodyReader {
        void read(String body) throws JSONException;
    }
}
