package app.rx.util;

import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Util class for various rx functions.
 */
public final class RxFunctions {

    /**
     * One instance implements both Func0 and Func1, so the same object backs alwaysTrue and
     * alwaysTrueFilter.
     */
    private static final ConstantFunc<Boolean> alwaysTrueFunc =
            new ConstantFunc<>(Boolean.TRUE);

    /** Function that always returns true. */
    public static final Func0<Boolean> alwaysTrue = alwaysTrueFunc;

    /** Convenient constant for Observable.filter() to always true. */
    @SuppressWarnings("unchecked")
    public static final Func1<Object, Boolean> alwaysTrueFilter =
            (Func1<Object, Boolean>) (Func1<?, Boolean>) alwaysTrue;

    /**
     * The double cast on alwaysTrue succeeds at runtime only because this class also implements
     * Func1. The argument is ignored.
     */
    private static final class ConstantFunc<T> implements Func1<Object, T>, Func0<T> {
        private final T value;
        ConstantFunc(T value) { this.value = value; }
        @Override public T call(Object ignored) { return value; }
        @Override public T call() { return value; }
    }

}
