// Stand-in for the "consumer data services" HTTP API that the wallet's Api calls, which cannot be
// had here: a small working server on 127.0.0.1 (JDK's HttpServer) that keeps cards in memory per
// session key. It serves the contract written in the README.
package consumerdataservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ConsumerDataServicesServer {
  public static final String SESSION_KEY_HEADER = "X-Session-Key";

  /** Card types by number prefix, as the wallet's ResourceMapper names them. */
  private static final String[][] CARD_TYPES = {
      {"AMEX", "3[47]"},
      {"JCB", "35(2[89]|[3-8])"},
      {"DINERSCLUB", "3(0[0-5]|[689])"},
      {"VISA", "4"},
      {"MASTERCARD", "5[1-5]|2(2[2-9]|[3-6]|7[01]|720)"},
      {"DISCOVER", "6(011|4[4-9]|5)"},
      {"CHINAUNIONPAY", "62"},
  };

  private final HttpServer server;
  private final Set<String> sessionKeys;
  private final Map<String, Map<String, JSONObject>> wallets = new HashMap<>();

  /** Serves on 127.0.0.1 at the port (0 for any free one), accepting only these session keys. */
  public ConsumerDataServicesServer(int port, String... sessionKeys) throws IOException {
    this.sessionKeys = new HashSet<>(Arrays.asList(sessionKeys));
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/cards", this::handle);
    server.start();
  }

  /** The base URL that the wallet is given. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  /** Adds a card as a POST does: a token, the number masked to its last four digits, its type. */
  public synchronized JSONObject addCard(String sessionKey, JSONObject payload) throws JSONException {
    final String number = payload.getString("cardNumber");
    if (!number.matches("\\d{4,19}")) {
      throw new JSONException("cardNumber must be 4 to 19 digits");
    }
    final JSONObject card = new JSONObject()
        .put("token", UUID.randomUUID().toString())
        .put("maskedCardNumber", "*".repeat(number.length() - 4) + number.substring(number.length() - 4));
    for (String[] type : CARD_TYPES) {
      if (number.matches("(" + type[1] + ")\\d*")) {
        card.put("cardType", type[0]);
        break;
      }
    }
    update(sessionKey, card, payload);
    return card;
  }

  private void handle(HttpExchange exchange) throws IOException {
    final String sessionKey = exchange.getRequestHeaders().getFirst(SESSION_KEY_HEADER);
    if (sessionKey == null || !sessionKeys.contains(sessionKey)) {
      reply(exchange, 401, error("Unknown session key"));
      return;
    }
    final String path = exchange.getRequestURI().getRawPath();
    final String token = path.startsWith("/cards/") ? URLDecoder.decode(path.substring(7), "UTF-8") : null;
    final String method = exchange.getRequestMethod();
    try {
      synchronized (this) {
        final Map<String, JSONObject> cards = wallet(sessionKey);
        if (token == null && method.equals("GET")) {
          reply(exchange, 200, new JSONObject().put("cards", new JSONArray(cards.values())));
        } else if (token == null && method.equals("POST")) {
          reply(exchange, 201, addCard(sessionKey, readBody(exchange)));
        } else if (token == null || !(method.equals("PUT") || method.equals("DELETE"))) {
          reply(exchange, 405, error("Method not allowed"));
        } else if (!cards.containsKey(token)) {
          reply(exchange, 404, error("Unknown card token"));
        } else if (method.equals("PUT")) {
          final JSONObject card = new JSONObject(cards.get(token).toString());
          update(sessionKey, card, readBody(exchange));
          reply(exchange, 200, card);
        } else {
          cards.remove(token);
          reply(exchange, 200, new JSONObject());
        }
      }
    } catch (JSONException e) {
      reply(exchange, 400, error("Unreadable body: " + e.getMessage()));
    }
  }

  private Map<String, JSONObject> wallet(String sessionKey) {
    return wallets.computeIfAbsent(sessionKey, key -> new LinkedHashMap<>());
  }

  /** Copies the editable fields that the payload holds, then stores the card, keeping one preferred card. */
  private void update(String sessionKey, JSONObject card, JSONObject payload) throws JSONException {
    if (payload.has("nameOnCard")) card.put("nameOnCard", payload.getString("nameOnCard"));
    if (payload.has("expiryMonth")) card.put("expiryMonth", payload.getInt("expiryMonth"));
    if (payload.has("expiryYear")) card.put("expiryYear", payload.getInt("expiryYear"));
    if (payload.has("nickname")) card.put("nickname", payload.getString("nickname"));
    if (payload.has("isPreferred")) card.put("isPreferred", payload.getBoolean("isPreferred"));
    if (payload.has("billingAddress")) card.put("billingAddress", payload.getJSONObject("billingAddress"));

    final Map<String, JSONObject> cards = wallet(sessionKey);
    if (card.optBoolean("isPreferred")) {
      for (JSONObject other : cards.values()) {
        other.put("isPreferred", false);
      }
    }
    cards.put(card.getString("token"), card);
  }

  private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
    try (InputStream in = exchange.getRequestBody()) {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return new JSONObject(out.toString(StandardCharsets.UTF_8));
    }
  }

  private static JSONObject error(String message) {
    try {
      return new JSONObject().put("message", message);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
    final byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
