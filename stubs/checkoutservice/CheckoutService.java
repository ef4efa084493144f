/*
 * Stand-in for the bank-app checkout service, a server that can't be had here: a small HTTP
 * server on 127.0.0.1 that takes the events branotia.ApiClient posts to /events. It answers an
 * ENTRY event with the checkout credentials it holds for the merchant whose access token the
 * request bears, other events with status 0, a refused merchant with its error code, and an
 * unknown access token with status 1 and error 4500.
 */
package checkoutservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutService implements AutoCloseable {

  private final HttpServer server;
  private final Map<String, Object> merchants = new ConcurrentHashMap<>();
  /** The events received, in order. */
  public final List<JSONObject> events = new CopyOnWriteArrayList<>();

  public CheckoutService() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/events", this::handle);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void addMerchant(String accessToken, String aggregatorId, String encKey) throws JSONException {
    merchants.put(accessToken, new JSONObject()
        .put("bank_app_checkout_aggregator_id", aggregatorId)
        .put("bank_app_checkout_enc_key", encKey));
  }

  /** This merchant's events are answered with status 1 and this error code. */
  public void refuse(String accessToken, int errorCode) {
    merchants.put(accessToken, errorCode);
  }

  private void handle(HttpExchange exchange) throws IOException {
    JSONObject reply = new JSONObject();
    try {
      JSONObject event = new JSONObject(
          new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      events.add(event);
      String auth = exchange.getRequestHeaders().getFirst("Authorization");
      Object merchant = auth == null ? null : merchants.get(auth.replaceFirst("^Bearer ", ""));
      if (merchant instanceof JSONObject) {
        reply.put("status", 0);
        if ("ENTRY".equals(event.optString("event_type")))
          reply.put("data", merchant);
      } else {
        reply.put("status", 1)
            .put("error", new JSONObject().put("code", merchant == null ? 4500 : merchant));
      }
    } catch (JSONException e) {
      throw new IOException(e);
    }
    byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
