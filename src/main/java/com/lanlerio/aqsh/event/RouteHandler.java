/*
 * Router callback that also serves as a helper for route-driven actions. It keeps a context,
 * lazily creates a LoadingDialog for progress and messages, caches the current device and tracks
 * RxJava subscriptions by key. openUri and openUrl pass this object to Routers.open, so error and
 * notFound report back through showMessage, while beforeOpen and afterOpen do nothing.
 */
package com.lanlerio.aqsh.event;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.github.mzule.activityrouter.router.RouterCallback;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.utils.LoadingDialog;
import com.lanlerio.aqsh.utils.ads.AppAdController;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class RouteHandler implements RouterCallback {

    private Context context;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private final Map<String, Subscription> subscriptionMap = new HashMap<>();

    private LoadingDialog loadingDialog;

    private Device device;

    public RouteHandler(Context context) {
        this.context = context;
    }

    /**
     * Created on first use from the stored context and reused afterwards.
     */
    private LoadingDialog getUiHelper() {
        if (loadingDialog == null)
            loadingDialog = LoadingDialog.create(context);
        return loadingDialog;
    }

    public void hideLoading() {
        getUiHelper().dismissDialog(getContext());
    }

    public FragmentActivity getFragmentActivity() {
        // When the stored context is not a FragmentActivity, this uses the top of
        // AppAdController's activity stack instead.
        return getContext() instanceof FragmentActivity ? (FragmentActivity) getContext()
                : (FragmentActivity) AppAdController.getActivityStack().peek();
    }

    public Context getContext() {
        return context;
    }

    public Device getDevice() {
        // Read once and cached, so a later change of the application's current device is not seen
        // by this handler.
        if (device == null) {
            device = AQSHApplication.getInstance().getCurrentDevice();
        }
        return device;
    }

    @Override
    public void beforeOpen(Context context, Uri uri) {
    }

    @Override
    public void afterOpen(Context context, Uri uri) {
    }

    @Override
    public void error(Context context, Uri uri, Throwable e) {
        showMessage("error " + uri.getPath() + ", e = " + e.toString());
    }

    /**
     * After this the composite stays unsubscribed, and RxJava unsubscribes anything later added to
     * it immediately, so the handler cannot track new work.
     */
    public void unsubscribeAll() {
        subscriptionMap.clear();
        if (!subscriptions.isUnsubscribed())
            subscriptions.unsubscribe();
    }

    protected boolean openUri(Uri uri) {
        return Routers.open(getContext(), uri, this);
    }

    protected boolean openUrl(String uri) {
        return Routers.open(getContext(), uri, this);
    }

    /**
     * A key holds at most one subscription; the previous one is removed and unsubscribed first.
     */
    public void addSubscription(String key, Subscription subscription) {
        removeSubscription(key);
        subscriptionMap.put(key, subscription);
        subscriptions.add(subscription);
    }

    public void showProgress() {
        getUiHelper().createLoadingDialog().show();
    }

    public void showProgressWithMessage(String message) {
        getUiHelper().createLoadingDialogWithTip(message).show();
    }

    public void showShortToast(int res) {
        showMessage(getContext().getString(res));
    }

    public void showShortToastRes(int res) {
        showMessage(getContext().getString(res));
    }

    @Override
    public void notFound(Context context, Uri uri) {
        showMessage("not found " + uri.getPath());
    }

    /**
     * Every message, including routing errors, goes through the dialog's timed display, not a
     * toast.
     */
    public void showMessage(String message) {
        getUiHelper().showLoadingTimed(message);
    }

    public void removeSubscription(String key) {
        subscriptions.remove(subscriptionMap.get(key));
        subscriptionMap.remove(key);
    }
}
