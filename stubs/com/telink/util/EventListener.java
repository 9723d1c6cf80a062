// Stand-in for the Telink BLE mesh SDK (not available here): receives events.
package com.telink.util;

public interface EventListener<T> {
    void performed(Event<T> event);
}
