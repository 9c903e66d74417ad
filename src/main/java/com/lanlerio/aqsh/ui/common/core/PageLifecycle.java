/*
 * Callbacks that match the Android activity and fragment lifecycle, plus activity results, for a
 * page's logic object; registerSubscription hands it RxJava Subscriptions under a string tag.
 */
package com.lanlerio.aqsh.ui.common.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import rx.Subscription;

public interface PageLifecycle {
    void onCreate();
    void onCreateView();

    void onViewCreated(View view, Bundle savedInstanceState);

    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onRestart();
    void onDestroyView();
    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void registerSubscription(String tag, Subscription subscription);
}
