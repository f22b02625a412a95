/**
 * Stand-in for xuexiangjys RxUtil2's RxBusUtils (not served here): an event bus on an RxJava 2 subject.
 * register(event, type) observes the events of that name whose content has that type; the app posts none.
 */
package com.xuexiang.rxutil2.rxbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class RxBusUtils {

    private static final RxBusUtils INSTANCE = new RxBusUtils();

    private final Subject<Object[]> bus = PublishSubject.<Object[]>create().toSerialized();

    private RxBusUtils() {
    }

    public static RxBusUtils get() {
        return INSTANCE;
    }

    public <T> Observable<T> register(Object eventName, Class<T> type) {
        return bus.filter(e -> eventName.equals(e[0]) && type.isInstance(e[1])).map(e -> type.cast(e[1]));
    }
}
