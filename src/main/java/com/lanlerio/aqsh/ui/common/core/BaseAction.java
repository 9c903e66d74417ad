package com.lanlerio.aqsh.ui.common.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the page actions (presenters). It keeps the page view in mView, receives the lifecycle
 * callbacks the page forwards, and owns the page's Rx subscriptions: a tag holds at most one live
 * subscription, and all of them are released when the page is destroyed.
 */
public abstract class BaseAction<V> implements PageLifecycle {

    public V mView;

    /**
     * Cleared when the fragment view goes away, unsubscribed for good in onDestroy; in RxJava 1
     * anything added after that is unsubscribed at once.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * Tag to subscription, so registering a tag again replaces the earlier request.
     */
    private final Map<String, Subscription> mSubscriptionMap = new HashMap<>();

    public BaseAction(V view) {
        this.mView = view;
    }

    // ===========================================================
    // reactivex
    // ===========================================================

    @Override
    public void registerSubscription(String tag, Subscription subscription) {
        // The old subscription under the same tag is removed first; CompositeSubscription.remove
        // also unsubscribes it.
        unRegisterSubscription(tag);
        mSubscriptionMap.put(tag, subscription);
        mCompositeSubscription.add(subscription);
    }

    /**
     * Untagged subscriptions live until the page is destroyed or unSubscribe is called.
     */
    public void registerSubscription(Subscription subscription) {
        mCompositeSubscription.add(subscription);
    }

    public void unRegisterSubscription(String tag) {
        Subscription subscription = mSubscriptionMap.remove(tag);
        if (subscription != null) {
            mCompositeSubscription.remove(subscription);
        }
    }

    public Subscription getSubscription(String tag) {
        return mSubscriptionMap.get(tag);
    }

    public void unSubscribe(Subscription subscription) {
        if (subscription != null) {
            mCompositeSubscription.remove(subscription);
        }
    }

    // ===========================================================
    // view events
    // ===========================================================

    public void registerOnClickListener(View view, View.OnClickListener onClickListener) {
        view.setOnClickListener(onClickListener);
    }

    /**
     * Clicks that come within time milliseconds of the last accepted click are dropped, so a
     * double tap runs the listener once.
     */
    public void registerOnClickListener(View view, final View.OnClickListener onClickListener, final long time) {
        view.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (lastClickTime == 0 || now - lastClickTime >= time) {
                    lastClickTime = now;
                    onClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * The watcher's afterTextChanged runs once the text has stayed unchanged for time
     * milliseconds; beforeTextChanged and onTextChanged are passed on at once.
     */
    public void registerOnTextChangedListener(final TextView textView, final long time, final TextWatcher watcher) {
        textView.addTextChangedListener(new TextWatcher() {
            private Runnable pending;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                watcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                watcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (pending != null) {
                    textView.removeCallbacks(pending);
                }
                pending = new Runnable() {
                    @Override
                    public void run() {
                        pending = null;
                        watcher.afterTextChanged(s);
                    }
                };
                textView.postDelayed(pending, time);
            }
        });
    }

    // ===========================================================
    // lifecycle
    // ===========================================================

    @Override
    public void onCreate() {
    }

    @Override
    public void onCreateView() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    /**
     * Fragments forward only onDestroyView, so the subscriptions made for the view end here; the
     * composite stays usable for a view created again.
     */
    @Override
    public void onDestroyView() {
        mSubscriptionMap.clear();
        mCompositeSubscription.clear();
    }

    @Override
    public void onDestroy() {
        mSubscriptionMap.clear();
        if (!mCompositeSubscription.isUnsubscribed()) {
            mCompositeSubscription.unsubscribe();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
