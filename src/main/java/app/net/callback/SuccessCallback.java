/*
 * Listener for a successful call, given the raw body string or null.
 */
package app.net.callback;

public interface SuccessCallback {

    void onSuccess(String response);

}
