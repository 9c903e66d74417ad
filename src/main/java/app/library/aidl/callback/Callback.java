/*
 * Generic one-method callback that hands a single value of type T to its receiver.
 */
package app.library.aidl.callback;

/**
 * 通用回调接口
 */

public interface Callback<T> {

    void call(T t);
}
