/*
 * An Observable subclass whose factories and withSubscribeOn return ObservableWrapper, so
 * scheduling can be chained without losing the subclass type.
 */
package app.rx.action;

import rx.Observable;
import rx.Scheduler;
import rx.internal.operators.OperatorSubscribeOn;
import rx.plugins.RxJavaHooks;

public class ObservableWrapper<T> extends Observable<T> {
    protected ObservableWrapper(OnSubscribe<T> f) {
        super(f);
    }

    /**
     * Both factories pass the OnSubscribe through RxJavaHooks.onCreate, so any registered creation
     * hook applies.
     */
    public static <T> ObservableWrapper<T> createObservable(OnSubscribe<T> f) {
        return new ObservableWrapper<>(RxJavaHooks.onCreate(f));
    }

    public static <T> ObservableWrapper<T> wrapObservable(OnSubscribe<T> f) {
        return new ObservableWrapper<>(RxJavaHooks.onCreate(f));
    }

    public ObservableWrapper<T> withSubscribeOn(Scheduler scheduler) {
        return wrapObservable(new OperatorSubscribeOn<>(this, scheduler, false));
    }
}
