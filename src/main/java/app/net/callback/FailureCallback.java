/*
 * Listener for a failed call, given only the throwable's message.
 */
package app.net.callback;

public interface FailureCallback {
    void onFailure(String message);
}
