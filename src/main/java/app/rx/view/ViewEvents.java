/*
 * Entry points that wrap a view's clicks or touches into Observables after null-checking their
 * arguments. Each subscription installs its own listener on the view, replacing the previous one.
 */
package app.rx.view;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import app.rx.util.Preconditions;
import app.rx.util.RxFunctions;

import rx.Observable;
import rx.functions.Func1;

/**
 * 控件事件
 */

public final class ViewEvents {

    @CheckResult
    @NonNull
    public static Observable<Void> clicks(@NonNull View view) {
        Preconditions.checkNotNull(view, "view == null");
        return Observable.create(new ViewClickOnSubscribe(view));
    }

    @CheckResult
    @NonNull
    public static Observable<MotionEvent> touches(@NonNull View view) {
        Preconditions.checkNotNull(view, "view == null");
        // The always-true filter makes every touch count as handled, so the view consumes all
        // touch events while subscribed.
        return touchesFiltered(view, RxFunctions.alwaysTrueFilter);
    }

    @CheckResult
    @NonNull
    public static Observable<MotionEvent> touchesFiltered(@NonNull View view,
                                                          @NonNull Func1<? super MotionEvent, Boolean> handled) {
        Preconditions.checkNotNull(view, "view == null");
        Preconditions.checkNotNull(handled, "handled == null");
        return Observable.create(new ViewTouchOnSubscribe(view, handled));
    }

}
