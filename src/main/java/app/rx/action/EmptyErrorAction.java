/*
 * Swallows every Throwable it receives, so the error is silently ignored.
 */
package app.rx.action;

import rx.functions.Action1;

/**
 * 空白错误处理
 */
public class EmptyErrorAction implements Action1<Throwable> {
    @Override
    public void call(Throwable throwable) {

        //do nothing
    }
}
