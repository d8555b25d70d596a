package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend (registration and config; it can't be had here). POST /user
 * registers a device and issues an access token (a JWT signed with this run's key, with its exp),
 * PUT /user takes the Kochava attribution, PATCH /user trades a token it issued for a fresh one,
 * GET /config/short answers the config. A token it issued that has expired gets
 * 403 {"message":"TokenExpired"}. Bodies are plain JSON (the app's body cipher hands its text on).
 */
public final class AuthBackend {

    /** How long the tokens issued from now on last, in seconds. */
    public static volatile long tokenLifetimeSeconds = 3600;

    private static final byte[] KEY = new byte[32];
    private static final Pattern STRING_FIELD = Pattern.compile("\"%s\"\\s*:\\s*\"([^\"]*)\"");

    static {
        new SecureRandom().nextBytes(KEY);
    }

    private AuthBackend() {}

    public static void register(HttpServer server) {
        server.createContext("/user", AuthBackend::user);
        server.createContext("/config/short", AuthBackend::config);
    }

    private static void user(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        if ("POST".equals(method)) {
            String userId = field(body, "user_id");
            if (userId == null || userId.isEmpty()) {
                reply(exchange, 400, "{\"message\":\"user_id missing\"}");
                return;
            }
            String token = issue(userId);
            reply(exchange, 200, "{\"data\":{\"access_token\":\"" + token + "\",\"user_id\":\"" + userId
                    + "\",\"status_code\":200}}");
        } else if ("PUT".equals(method)) {
            if (!authorized(exchange)) return;
            if (!body.contains("\"kochava_attribution_data\"")) {
                reply(exchange, 400, "{\"message\":\"kochava_attribution_data missing\"}");
                return;
            }
            reply(exchange, 200, "{\"data\":{\"status_code\":200}}");
        } else if ("PATCH".equals(method)) {
            String old = field(body, "access_token");
            String userId = old == null ? null : subject(old.replaceFirst("^Bearer ", ""));
            if (userId == null) {
                reply(exchange, 401, "{\"message\":\"InvalidToken\"}");
                return;
            }
            reply(exchange, 200, "{\"data\":{\"access_token\":\"" + issue(userId) + "\"}}");
        } else {
            reply(exchange, 405, "{\"message\":\"method not allowed\"}");
        }
    }

    /** The config: this stand-in has no web page to send the app to, so it offers none. */
    private static void config(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) return;
        reply(exchange, 200, "{\"data\":{}}");
    }

    /** Checks the bearer token; answers 401 (not ours) or 403 TokenExpired and returns false when it fails. */
    private static boolean authorized(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("authorization");
        String token = header == null ? "" : header.replaceFirst("^Bearer ", "");
        if (subject(token) == null) {
            reply(exchange, 401, "{\"message\":\"InvalidToken\"}");
            return false;
        }
        String exp = claims(token).replaceAll(".*\"exp\"\\s*:\\s*(\\d+).*", "$1");
        if (System.currentTimeMillis() / 1000 >= Long.parseLong(exp)) {
            reply(exchange, 403, "{\"message\":\"TokenExpired\"}");
            return false;
        }
        return true;
    }

    private static String issue(String userId) {
        long exp = System.currentTimeMillis() / 1000 + tokenLifetimeSeconds;
        String head = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String claims = b64(("{\"sub\":\"" + userId + "\",\"exp\":" + exp + "}").getBytes(StandardCharsets.UTF_8));
        return head + "." + claims + "." + b64(mac(head + "." + claims));
    }

    /** The user a token was issued to, when this run issued it (expired or not); else null. */
    private static String subject(String token) {
        int last = token.lastIndexOf('.');
        if (last < 0 || token.indexOf('.') == last) return null;
        byte[] given;
        try {
            given = Base64.getUrlDecoder().decode(token.substring(last + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!MessageDigest.isEqual(given, mac(token.substring(0, last)))) return null;
        return field(claims(token), "sub");
    }

    private static String claims(String token) {
        String part = token.substring(token.indexOf('.') + 1, token.lastIndexOf('.'));
        return new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8);
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile(String.format(STRING_FIELD.pattern(), Pattern.quote(name))).matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] mac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** Sends a JSON reply, gzipped when the client accepts gzip. */
    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        StandInServer.send(exchange, code, "application/json; charset=utf-8", bytes);
    }
}
