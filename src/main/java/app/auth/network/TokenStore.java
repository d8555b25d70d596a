package app.auth.network;

/**
 * Keeps a refreshed access token and its expiration.
 */
public interface TokenStore {
    void saveTokens(String expiration, String accessToken);
}
