/*
 * Listener signalling that a call or download has completed, plus a cancel signal.
 */
package app.net.callback;

public interface FinishCallback {
    void onFinish();
    void onCancel();
}
