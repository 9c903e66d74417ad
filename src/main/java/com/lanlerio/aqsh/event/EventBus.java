/*
 * Event bus backed by an RxJava PublishSubject wrapped in SerializedSubject, so post may be called
 * from several threads. Subscribers receive only events posted after they subscribe; ofType and
 * toObservable filter by class.
 */
package com.lanlerio.aqsh.event;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus {

    private static EventBus instance;
    private Subject<Object, Object> bus;

    /**
     * Synchronized lazy creation gives one shared instance per process.
     */
    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * Public, so instances separate from getInstance can also be created, each with its own
     * subject.
     */
    public EventBus() {
        bus = new SerializedSubject<>(PublishSubject.create());
    }

    public boolean hasObservers() {
        return bus.hasObservers();
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> asObservable() {
        return bus;
    }

    public <T> Observable<T> ofType(Class<T> clazz) {
        return bus.ofType(clazz);
    }

    /**
     * The events of one type, as ofType.
     */
    public <T> Observable<T> toObservable(Class<T> clazz) {
        return ofType(clazz);
    }
}
