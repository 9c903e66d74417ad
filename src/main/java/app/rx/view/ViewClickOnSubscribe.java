/*
 * Turns clicks on one view into an Observable that emits null for each click until unsubscribed.
 */
package app.rx.view;

import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * 控件点击事件转换观察
 */

final class ViewClickOnSubscribe implements Observable.OnSubscribe<Void> {

    final View view;

    ViewClickOnSubscribe(View view) {
        this.view = view;
    }

    @Override
    public void call(final Subscriber<? super Void> subscriber) {
        // Subscribing off the main thread throws, because view listeners must be set there.
        MainThreadSubscription.verifyMainThread();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                }
            }
        };

        // This replaces any click listener already set on the view.
        view.setOnClickListener(listener);

        subscriber.add(new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
                // Unsubscribing clears the listener, so the view stops holding the subscriber.
                view.setOnClickListener(null);
            }
        });
    }

}
