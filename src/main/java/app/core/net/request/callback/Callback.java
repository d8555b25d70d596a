/*
 * Generic over the success payload, while failures arrive as plain text.
 */
package app.core.net.request.callback;

/** Result of one signed API request: the reply body on success, else the error text. */
public interface Callback<T> {
    void onSuccess(T data);

    void onFailure(String message);
}
