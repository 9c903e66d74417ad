/*
 * Emits the touch events on one view that pass the handled predicate, from subscription until
 * unsubscription, on the main thread.
 */
package app.rx.view;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;
import rx.functions.Func1;

/**
 * 控件触摸事件转换观察
 */

final class ViewTouchOnSubscribe implements Observable.OnSubscribe<MotionEvent> {

    final View view;
    final Func1<? super MotionEvent, Boolean> handled;

    ViewTouchOnSubscribe(View view, Func1<? super MotionEvent, Boolean> handled) {
        this.view = view;
        this.handled = handled;
    }

    @Override
    public void call(final Subscriber<? super MotionEvent> subscriber) {
        MainThreadSubscription.verifyMainThread();
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, @NonNull MotionEvent event) {
                // The predicate's answer is also the listener's return value: true consumes the
                // event, while false leaves it to the view's own handling and emits nothing.
                if (handled.call(event)) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(event);
                    }
                    // An accepted event is consumed even if the subscriber has already
                    // unsubscribed.
                    return true;
                }
                return false;
            }
        };

        view.setOnTouchListener(listener);

        subscriber.add(new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
                // Removing the listener on unsubscribe restores the view's default touch handling.
                view.setOnTouchListener(null);
            }
        });
    }
}
