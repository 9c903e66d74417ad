/*
 * Turns each api call into an ObservableWrapper whose OnSubscribe performs the request. get()
 * derives the body type from the declared return type. WrapperCallAdapter.adapt builds the
 * OnSubscribe, which clones, executes and reports the call synchronously, so the scheduler the
 * caller subscribes on decides the thread.
 */
package retrofit2.adapter.rxjava;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import app.rx.action.ObservableWrapper;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Call adapter for api methods declared to return {@link ObservableWrapper}{@code <T>}. Every
 * other return type is left to the next factory. Each subscription runs its own copy of the call
 * on the subscribing thread, emits the body of a 2xx reply and completes; any other reply becomes
 * an {@link HttpException}, and an I/O failure is passed to onError. Unsubscribing cancels the
 * call.
 */
public final class RxJavaCallAdapterFactory1 extends CallAdapter.Factory {

    public static RxJavaCallAdapterFactory1 create() {
        return new RxJavaCallAdapterFactory1();
    }

    /**
     * Private, so instances come only from create().
     */
    private RxJavaCallAdapterFactory1() {
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so it tries the
        // next registered factory.
        if (getRawType(returnType) != ObservableWrapper.class) {
            return null;
        }
        // A raw ObservableWrapper names no body type for a converter, so it is refused when
        // Retrofit resolves the method.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("ObservableWrapper return type must be parameterized as ObservableWrapper<Foo>");
        }
        // For ObservableWrapper<? extends User> this yields User, the type the converter decodes.
        Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new WrapperCallAdapter<>(bodyType);
    }

    static final class WrapperCallAdapter<R> implements CallAdapter<R, ObservableWrapper<R>> {
        private final Type responseType;

        WrapperCallAdapter(Type responseType) {
            this.responseType = responseType;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public ObservableWrapper<R> adapt(final Call<R> call) {
            return ObservableWrapper.createObservable(new Observable.OnSubscribe<R>() {
                @Override
                public void call(Subscriber<? super R> subscriber) {
                    // A Retrofit Call can be executed only once, so each subscriber runs its own
                    // clone; the original call is never executed, and two subscriptions send the
                    // request twice.
                    final Call<R> copy = call.clone();
                    // Registered before execute so that an unsubscribe while the blocking request
                    // is in flight cancels it; the later isUnsubscribed checks then drop whatever
                    // the failed call reports.
                    subscriber.add(Subscriptions.create(new Action0() {
                        @Override
                        public void call() {
                            copy.cancel();
                        }
                    }));
                    Response<R> response;
                    try {
                        // Blocks the subscribing thread until the reply arrives or the call fails.
                        response = copy.execute();
                    } catch (IOException e) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(e);
                        }
                        return;
                    } catch (Throwable t) {
                        // Errors RxJava treats as fatal, such as VirtualMachineError, are rethrown
                        // instead of delivered.
                        Exceptions.throwIfFatal(t);
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(t);
                        }
                        return;
                    }
                    // A subscriber that left during the request gets no event at all.
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        subscriber.onNext(response.body());
                        // onNext may itself unsubscribe, hence the second check before
                        // onCompleted.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onCompleted();
                        }
                    } else {
                        // Any status outside 2xx, 404 say, arrives as HttpException, which carries
                        // the Response for its code and error body.
                        subscriber.onError(new HttpException(response));
                    }
                }
            });
        }
    }
}
