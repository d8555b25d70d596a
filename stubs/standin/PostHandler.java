/*
 * Codes with no <code>.jpg and any unmatched path get 404. The JSON's URLs are built from the
 * request's Host header, so they point back at whichever host and port the client used.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the photo-sharing site's post look-up and media, for the downloader. The posts it
 * holds are the files in the folder named by the system property {@code standin.posts} (default
 * {@code standin-posts}): {@code <code>.jpg} is a photo post, and with {@code <code>.mp4} beside it
 * a video post whose cover is the jpg. {@code GET /p/<code>/?__a=1} answers the post as
 * {@code graphql.shortcode_media} (is_video, display_url, video_url), and
 * {@code GET /p/<code>/media.jpg} or {@code media.mp4} serves the file.
 */
public final class PostHandler implements HttpHandler {

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    String[] parts = exchange.getRequestURI().getPath().split("/");
    // "/p/<code>/" splits into "", "p", "<code>"; "/p/<code>/media.jpg" adds the file name.
    File folder = new File(System.getProperty("standin.posts", "standin-posts"));
    String code = parts.length > 2 ? parts[2] : "";
    File image = new File(folder, code + ".jpg");
    File video = new File(folder, code + ".mp4");
    String query = exchange.getRequestURI().getQuery();
    if (code.isEmpty() || !image.isFile()) {
      StandInServer.send(exchange, 404, "text/plain", "no such post".getBytes(StandardCharsets.UTF_8));
    } else if (parts.length == 3 && query != null && query.contains("__a=1")) {
      String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/p/" + code + "/media";
      boolean isVideo = video.isFile();
      String json = "{\"graphql\":{\"shortcode_media\":{\"shortcode\":\"" + code + "\",\"is_video\":" + isVideo
          + ",\"display_url\":\"" + base + ".jpg\"" + (isVideo ? ",\"video_url\":\"" + base + ".mp4\"" : "") + "}}}";
      StandInServer.send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    } else if (parts.length == 4 && parts[3].equals("media.jpg")) {
      StandInServer.send(exchange, 200, "image/jpeg", Files.readAllBytes(image.toPath()));
    } else if (parts.length == 4 && parts[3].equals("media.mp4") && video.isFile()) {
      StandInServer.send(exchange, 200, "video/mp4", Files.readAllBytes(video.toPath()));
    } else {
      StandInServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }
  }
}
