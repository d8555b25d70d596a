/*
 * Every request's body is read first, and the exchange is always closed in finally. The log check
 * only tests for braces around the trimmed text. Query values are URL-decoded from the raw query,
 * and the first match wins. Echo reads visits from the Cookie header, taking none as 0, and
 * answers an empty body with no body (length -1).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The web screen's endpoints on the stand-in server, under /web/: the remote log (POST /web/log
 * takes one JSON entry), the pay page (GET /web/pay?coins=N&amp;return=PATH leads the browser to
 * PATH, /web/pay/done by default, which answers with the bought coins in its "coins" header), and
 * /web/echo for the bridge's HTTP proxy (answers any method with the request's body, and counts the
 * caller's visits in a cookie).
 */
public final class WebEndpoints implements HttpHandler {

  /** The log entries posted so far, oldest first. */
  public static final List<String> logEntries = new CopyOnWriteArrayList<>();

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    byte[] body = exchange.getRequestBody().readAllBytes();
    try {
      if (path.equals("/web/log") && exchange.getRequestMethod().equals("POST")) {
        String entry = new String(body, StandardCharsets.UTF_8).trim();
        if (!entry.startsWith("{") || !entry.endsWith("}")) {
          send(exchange, 400, "text/plain", "not a JSON entry");
          return;
        }
        logEntries.add(entry);
        send(exchange, 200, "application/json", "{}");
      } else if (path.equals("/web/pay")) {
        String coins = query(exchange, "coins", "0");
        String target = query(exchange, "return", "/web/pay/done") + "?coins=" + coins;
        send(exchange, 200, "text/html; charset=utf-8", "<html><body><p>Paying for " + coins
            + " coins</p><script>location.href='" + target.replace("'", "") + "';</script></body></html>");
      } else if (path.equals("/web/pay/done")) {
        exchange.getResponseHeaders().add("coins", query(exchange, "coins", "0"));
        send(exchange, 200, "text/plain", "paid");
      } else if (path.equals("/web/echo")) {
        String cookies = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        int visits = cookies.matches(".*\\bvisits=\\d+.*") ? Integer.parseInt(cookies.replaceAll(".*\\bvisits=(\\d+).*", "$1")) : 0;
        exchange.getResponseHeaders().add("Set-Cookie", "visits=" + (visits + 1) + "; Path=/");
        exchange.getResponseHeaders().add("X-Method", exchange.getRequestMethod());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        exchange.getResponseHeaders().add("Content-Type", type == null ? "text/plain" : type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(body);
        }
      } else {
        send(exchange, 404, "text/plain", "no such page");
      }
    } finally {
      exchange.close();
    }
  }

  private static String query(HttpExchange exchange, String name, String fallback) {
    String query = exchange.getRequestURI().getRawQuery();
    if (query != null) {
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0 && pair.substring(0, eq).equals(name)) {
          return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
      }
    }
    return fallback;
  }

  private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
    StandInServer.send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
  }
}
