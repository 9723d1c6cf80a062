// Stand-in for the Telink BLE mesh SDK (not available here): an event with a type string.
package com.telink.util;

public class Event<T> {
    private final T type;

    public Event(T type) {
        this.type = type;
    }

    /** The event type. */
    public T getType() {
        return type;
    }
}
