package app.auth.network;

/**
 * Declares no members, so implementing it adds no obligations.
 */
public interface TokenStore {
}
