/*
 * Implementers get either onSuccess, with the id and the fresh flag, or onError with a message.
 */
package app.auth.network.callback;

/** Result of the device registration: the user id and whether it was just issued, or the error. */
public interface ResultCallback {
    void onSuccess(String userId, boolean fresh);

    void onError(String error);
}
