/*
 * Class-keyed event bus built on RxRelay. Each bus holds a default PublishRelay for its base type,
 * plus any relays that the builder map supplies. post picks a relay by the event's exact runtime
 * class and falls back to the default relay. observeEvent does the same lookup and filters with
 * ofType.
 */
package com.rallenex.themestore.events;

import io.reactivex.Observable;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThemeStoreRxBusRelay<T> {

    private final Map<Class<?>, Relay<T>> subject = new ConcurrentHashMap<>();

    private final Class<T> typeParameterClass;

    private ThemeStoreRxBusRelay(Class<T> typeParameterClass, Map<Class<?>, Relay<T>> subject) {
        // The default is inserted before putAll, so a builder entry keyed by the base type
        // replaces it.
        this.subject.put(typeParameterClass, PublishRelay.create());
        this.subject.putAll(subject);
        this.typeParameterClass = typeParameterClass;
    }

    /**
     * Observe specific event from bus.
     */
    public <E extends T> Observable<E> observeEvent(Class<E> eventClass) {
        // The lookup matches exact classes only. A subclass without its own relay goes through the
        // default relay, where ofType(A) passes instances of A and of A's subclasses.
        if (subject.containsKey(eventClass)) {
            //noinspection unchecked
            return (Observable<E>) subject.get(eventClass).ofType(eventClass);
        } else {
            //noinspection unchecked
            return (Observable<E>) subject.get(typeParameterClass).ofType(eventClass);
        }
    }

    public <E extends T> void post(E event) {
        if (subject.containsKey(event.getClass())) {
            //noinspection unchecked
            ((Relay) subject.get(event.getClass())).accept(event);
        } else {
            // The default relay is a PublishRelay, so events posted before anyone subscribes are
            // not replayed.
            subject.get(typeParameterClass).accept(event);
        }
    }

    /**
     * RxBus builder
     */
    public static final class Builder<T> {

        private final Map<Class<?>, Relay<T>> subject = new HashMap<>();

        private final Class<T> typeParameterClass;

        public Builder(Class<T> typeParameterClass) {
            this.typeParameterClass = typeParameterClass;
        }

        public ThemeStoreRxBusRelay<T> build() {
            return new ThemeStoreRxBusRelay<>(typeParameterClass, subject);
        }
    }
}
