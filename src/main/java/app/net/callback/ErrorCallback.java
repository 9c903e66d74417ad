/*
 * Listener for a response that arrived with a non-success HTTP status.
 */
package app.net.callback;

public interface ErrorCallback {
    void onError(int errorCode, String message);
}
