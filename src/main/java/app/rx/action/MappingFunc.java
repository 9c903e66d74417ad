package app.rx.action;

import rx.functions.Func1;

/**
 * 数据转换方法，用于 {@link rx.Observable#map(Func1)}
 *
 * @param <T> 要转换的 {@code T}对象
 * @param <R> 转换后的 {@code R}对象
 */
public abstract class MappingFunc<T, R> implements Func1<T, R> {
    /**
     * 将 {@code T} 转换为 {@code R}
     *
     * @param t {@code T}对象
     * @return 返回转换后的对象
     */
    protected abstract R transform(T t);

    /**
     * 默认方法。执行数据转换。
     *
     * @param t {@code T}对象
     * @return 返回转换后的对象
     */
    @Override
    public R call(Object t) {
        // The cast is unchecked here. A value of the wrong type fails when the subclass's
        // transform receives it.
        return transform((T) t);
    }
}
