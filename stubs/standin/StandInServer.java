/*
 * start retries the bind every 300 ms and rethrows after 101 failures, then mounts the /web/, auth
 * and /p/ handlers before starting; send sets a fixed body length and closes the body stream.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the servers the app talks to and that can't be had here (the post look-up and its
 * media, the app's backend, the web pages). Plain Java on com.sun.net.httpserver, listening on this
 * machine only. The app's settings point at it; the tests that need it start it, and
 * {@link #main} starts it by hand.
 */
public final class StandInServer {

  /** The port the app's settings name. */
  public static final int PORT = 8765;

  private StandInServer() {}

  /** Starts the server on this machine's loopback address, waiting while another run holds the port. */
  public static HttpServer start() throws IOException {
    HttpServer server = null;
    for (int attempt = 0; server == null; attempt++) {
      try {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
      } catch (BindException e) {
        if (attempt >= 100) throw e;
        try {
          Thread.sleep(300);
        } catch (InterruptedException interrupted) {
          throw new IOException(interrupted);
        }
      }
    }
    server.createContext("/web/", new WebEndpoints()); // the web screen: remote log, pay page, proxy echo
    AuthBackend.register(server);
    server.createContext("/p/", new PostHandler());
    server.start();
    return server;
  }

  /** Answers the exchange with the given status, Content-Type and body. */
  static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  public static void main(String[] args) throws IOException {
    start();
    System.out.println("stand-in server on http://127.0.0.1:" + PORT);
  }
}
