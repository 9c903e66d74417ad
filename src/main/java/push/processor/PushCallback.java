/*
 * Two-outcome callback: onFailure receives a message text, and onSuccess receives nothing.
 */
package push.processor;

/**
 * Push 处理回调
 */

public interface PushCallback {

    void onFailure(String failToast);

    void onSuccess();
}
