/*
 * Adapts RxJava's Action1 so that subclasses receive each emitted item through accept.
 */
package app.rx.action;

import rx.functions.Action1;

/**
 * 可以统一处理status的 action 你不用再重复判断 response
 */
public abstract class AbstractResponseAction<T> implements Action1<T> {

    @Override
    public void call(T t) {
        accept(t);
    }

    protected abstract void accept(T t);

}
