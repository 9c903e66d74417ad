/*
 * Base fragment that passes its lifecycle on to a page action object. It gives subclasses a title
 * bar, status bar styling, loading dialogs, short messages, fragment navigation and URI routing.
 * onCreateView inflates the subclass layout, wires the title bar, gets the action from getAction,
 * marks the view ready and creates the LoadingDialog helper. Later lifecycle callbacks and
 * activity results go to the action when it exists. viewReady holds from onCreateView until
 * onDestroyView, and the loading and message helpers show nothing outside that span. onDestroyView
 * closes dialogs, drops the helper and clears the subscriptions added during the view's life.
 */
package com.lanlerio.aqsh.ui.common.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.exception.StateException;
import com.lanlerio.aqsh.exception.TokenException;
import com.lanlerio.aqsh.utils.LoadingDialog;
import com.lanlerio.common.gyf.barlibrary.ImmersionBar;
import com.lanlerio.dawoodwatches.R;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment<T extends PageLifecycle> extends Fragment implements ActivityOpener {

    protected T action;

    protected LoadingDialog dialogUtils;

    /**
     * The helpers also check dialogUtils for null, because onCreateView creates it only after this
     * flag is set.
     */
    private boolean viewReady = false;

    /**
     * 状态栏视图
     */
    @Nullable
    protected View statusBarView;

    protected ImmersionBar immersionBar;

    /**
     * Null when neither the host activity nor its action implements EventTracker.
     */
    protected EventTracker callback;

    /**
     * title bar
     */
    @Nullable
    protected TextView titleView;

    @Nullable
    protected View titleBackButton;

    @Nullable
    protected TextView titleRightButton;

    /**
     * Cleared in onDestroyView. It stays usable, so subscriptions added for a recreated view are
     * kept.
     */
    protected final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * onCreateView inflates this id, so subclasses must override the -1 default.
     */
    public int getLayoutId() {
        return -1;
    }

    protected Device getDevice() {
        return getApp().getCurrentDevice();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 初始化Fragment绑定的容器
        if (context instanceof EventTracker) {
            callback = (EventTracker) context;
        } else if (context instanceof PageView) {
            PageLifecycle lifecycle = ((PageView) context).getAction();
            if (lifecycle != null && lifecycle instanceof EventTracker) {
                callback = (EventTracker) lifecycle;
            }
        }
    }

    /**
     * Uses statusBarView as initTitleBar found it, so a bar built before onCreateView gets null
     * there.
     */
    protected ImmersionBar createImmersionBar() {
        return ImmersionBar.with(this)
                .v()
                .r(true, 0.7f)
                .a(R.color.black_alpha_240)
                .s(statusBarView);
    }

    /**
     * Built once and cached; reassigning statusBarView later does not change what the cached bar
     * was built with.
     */
    protected ImmersionBar getImmersionBar() {
        if (immersionBar == null) {
            this.immersionBar = createImmersionBar();
        }

        return this.immersionBar;
    }

    protected void applyImmersionBar() {
        getImmersionBar().d();
    }

    /**
     * The null default leaves the layout's own title, because initTitleBar only sets non-empty
     * text.
     */
    public String getTitleText() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Runs before getAction, so the title views and statusBarView are set before the action's
        // onCreateView runs.
        initTitleBar(view);
        action = getAction();
        viewReady = true;
        dialogUtils = LoadingDialog.create(getContext());
        if (action != null) {
            action.onCreateView();
        }
        return view;
    }


    /**
     * Returning false keeps applyImmersionBar from running on resume and on becoming visible.
     */
    protected boolean isImmersionEnabled() {
        return true;
    }

    protected void initTitleBar(View rootView) {
        // Each lookup returns null when the layout lacks that id, so these fields are nullable;
        // the ones used here are checked first.
        if (rootView != null) {
            titleView = (TextView) rootView.findViewById(R.id.title_bar_title);
            titleBackButton = rootView.findViewById(R.id.titleBarBtnBack);
            titleRightButton = (TextView) rootView.findViewById(R.id.title_right_btn);
            statusBarView = rootView.findViewById(R.id.title_bar_status);
            if (null != titleView && !TextUtils.isEmpty(getTitleText())) {
                titleView.setText(getTitleText());
            }
            if (null != titleBackButton) {
                // Hides the keyboard, then pops one back-stack entry if the activity's fragment
                // manager has any, and otherwise finishes the activity. Example: after addFragment
                // pushed one entry, a press pops it and the hidden fragment is shown again; with
                // an empty stack the activity closes.
                titleBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (null != manager) {
                            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getFragmentManager().popBackStack();
                        } else {
                            getActivity().finish();
                        }
                    }
                });
            }
        }
    }

    public void showToastResource(int resId, int length) {
        showToast(getString(resId), length);
    }

    /**
     * Shows nothing unless the view is ready, the helper exists and the activity is present and
     * not finishing.
     */
    public void showToast(String msg, int length) {
        if (viewReady) {
            if (null != dialogUtils && null != getActivity() && !getActivity().isFinishing()) {
                dialogUtils.showNotice(msg, length);
            }
        }
    }

    public void addFragment(int resId, Fragment fragment) {
        addFragmentAnimated(resId, fragment, true);
    }

    /**
     * Works on the activity's fragment manager, not a child manager. The fragment now in container
     * resId is hidden rather than removed, so it keeps its state under the new one. Only the
     * animated path adds a back-stack entry, so an add with hasAnim false is not undone by a back
     * press. commit throws if the activity has already saved its state.
     */
    public void addFragmentAnimated(int resId, Fragment fragment, boolean hasAnim) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (hasAnim) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        }
        Fragment origin = fm.findFragmentById(resId);
        if (origin != null) {
            ft.hide(origin);
        }
        ft.add(resId, fragment, null);
        if (hasAnim)
            ft.addToBackStack(null);
        ft.commit();
    }


    /**
     * The cast is unchecked, so the host must be a BaseActivity.
     */
    @Override
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public AQSHApplication getApp() {
        return AQSHApplication.getInstance();
    }

    @Override
    public abstract T getAction();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the action after the default handling; with no action they stop here.
        if (action != null) {
            action.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (action != null) {
            action.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (action != null) {
            action.onPause();
        }
    }

    @Override
    public void onSendCmdException(StateException e) {
        // Goes through showShortToast(int), so nothing is shown while the view is not ready.
        showShortToast(R.string.send_failed);
    }

    @Override
    public void onDeviceNotOnLineException(TokenException e) {
        if (!viewReady) {
            return;
        }
        showShortToast(R.string.device_out_of_line);
    }

    @Override
    public void onNoNetConnected() {
        if (!viewReady) {
            return;
        }
        showShortToast(R.string.no_net_connected);
    }

    @Override
    public void showSSlErrorDialog() {
        // Delegated to the hosting activity, and only when it is a BaseActivity; otherwise nothing
        // is shown.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity act = (BaseActivity) getActivity();
            act.showSSlErrorDialog();
        }
    }

    @Override
    public void showShortToast(int msgId) {
        // getString runs before any check, and the text then goes through showShortToast(String),
        // which applies the readiness checks.
        showShortToast(getString(msgId));
    }

    @Override
    public void closeDialog() {
        // closeDialog and closeLoadingMsg behave the same. Both need viewReady, so they do nothing
        // once onDestroyView has cleared it.
        if (!viewReady) {
            return;
        }
        if (null != dialogUtils && null != getActivity() && !getActivity().isFinishing()) {
            if (null != dialogUtils) {
                dialogUtils.dismissDialog(getContext());
            }
        }
    }

    @Override
    public void closeLoadingMsg() {
        if (!viewReady) {
            return;
        }
        if (null != dialogUtils && null != getActivity() && !getActivity().isFinishing()) {
            if (null != dialogUtils) {
                dialogUtils.dismissDialog(getContext());
            }
        }
    }

    @Override
    public void showLoadingDialog() {
        if (!viewReady) {
            return;
        }
        if (null != getActivity() && !getActivity().isFinishing()) {
            if (null != dialogUtils) {
                dialogUtils.createLoadingDialog().show();
            }
        }
    }

    @Override
    public void showShortToast(String msg) {
        // The message goes through the helper's timed display, not a Toast.
        Activity activity = getActivity();
        if (!viewReady) {
            return;
        }
        if (null != activity && !activity.isFinishing()) {
            if (null != dialogUtils) {
                dialogUtils.showLoadingTimed(msg);
            }
        }
    }

    @Override
    public void showLoadingDialog(String msg) {
        if (!viewReady) {
            return;
        }
        if (null != getActivity() && !getActivity().isFinishing()) {
            if (null != dialogUtils) {
                dialogUtils.createLoadingDialogWithTip(msg).show();
            }
        }
    }

    @Override
    public void showShortMessage(int msgId) {
        if (msgId != 0) {
            showShortMessage(getString(msgId));
        }
    }

    @Override
    public void showShortMessage(String msg) {
        // Unlike showShortToast, this closes any loading dialog first, so the message replaces it
        // instead of appearing alongside it.
        closeLoadingMsg();
        showShortToast(msg);
    }

    @Override
    public void showLoadingDialog(int msgId) {
        if (!viewReady) {
            return;
        }
        if (null != getActivity() && !getActivity().isFinishing()) {
            if (null != dialogUtils)
                dialogUtils.createLoadingDialogWithTip(getString(msgId)).show();
        }
    }

    @Override
    public void showLoadingMsg() {
        // The empty string makes showLoadingMsg(String) pick the plain loading dialog.
        showLoadingMsg("");
    }

    public void showLoadingMsg(String msg) {
        if (viewReady && getActivity() != null && !getActivity().isFinishing()) {
            if (null != dialogUtils) {
                // Empty or null text gives the plain loading dialog; any other text is shown as
                // its tip.
                if (TextUtils.isEmpty(msg)) {
                    dialogUtils.createLoadingDialog().show();
                } else {
                    dialogUtils.createLoadingDialogWithTip(msg).show();
                }
            }
        }

    }

    @Override
    public void showLoadingMsg(int msgId) {
        showLoadingMsg(getString(msgId));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (action != null) {
            action.onResume();
        }
        // The status bar style is applied on resume only when the fragment is marked visible to
        // the user and immersion is enabled.
        if (getUserVisibleHint()) {
            final boolean canImmersive = isImmersionEnabled();
            if (canImmersive) {
                applyImmersionBar();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (action != null) {
            action.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (action != null) {
            action.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        // Must run before viewReady is cleared, because closeDialog returns early when the view is
        // not ready; the helper is dropped only after that.
        closeDialog();
        if (dialogUtils != null) {
            dialogUtils = null;
        }
        viewReady = false;
        if (action != null) {
            action.onDestroyView();
        }
        // Skipped only when the composite was already unsubscribed, since there is then nothing
        // left to clear.
        if (!subscriptions.isUnsubscribed()) {
            subscriptions.clear();
        }

        super.onDestroyView();
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Handles becoming visible while already resumed, since onResume will not run again for
        // that change; when not resumed, the next onResume applies the bar.
        if (isVisibleToUser && isResumed()) {
            final boolean canImmersive = isImmersionEnabled();
            if (canImmersive) {
                applyImmersionBar();
            }
        }
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }


    public boolean open(Uri uri) {
        // Routes the URI through Routers with this fragment's context and returns its result
        // unchanged.
        return Routers.open(getContext(), uri, null);
    }

    @Override
    public boolean open(String uri) {
        return Routers.open(getContext(), uri, null);
    }

    @Override
    public boolean openForResult(Uri uri, int requestCode) {
        // The for-result variants pass the host activity rather than the context, together with
        // the unchanged requestCode.
        return Routers.openForResult(getActivity(), uri, requestCode, null);
    }

    public boolean openForResult(String uri, int requestCode) {
        return Routers.openForResult(getActivity(), uri, requestCode, null);
    }

}
