package com.braralor.Blueview.application;

import android.app.Application;

import com.braralor.Blueview.service.TelinkLightService;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: starts the light service and is the event bus that hands its events to the
 * screens, by event type.
 */
public class SmartMeshApplication extends Application {
    private static SmartMeshApplication app;
    private final Map<String, List<EventListener<String>>> listeners = new HashMap<>();
    private TelinkLightService lightService;

    public static SmartMeshApplication getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    /** Starts the light service once; it reports EVENT_SERVICE_CONNECTED. */
    public void doInit() {
        if (lightService == null) {
            lightService = new TelinkLightService(new EventListener<String>() {
                @Override
                public void performed(Event<String> event) {
                    List<EventListener<String>> list = listeners.get(event.getType());
                    if (list == null) {
                        return;
                    }
                    // A listener may remove itself or others while the event is handed on.
                    for (EventListener<String> listener : new ArrayList<>(list)) {
                        if (list.contains(listener)) {
                            listener.performed(event);
                        }
                    }
                }
            });
        }
    }

    public TelinkLightService getLightService() {
        return lightService;
    }

    /** A listener added twice for one type still gets each event once. */
    public void addEventListener(String type, EventListener<String> listener) {
        List<EventListener<String>> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** Removes the listener from every type. */
    public void removeEventListener(EventListener<String> listener) {
        for (List<EventListener<String>> list : listeners.values()) {
            list.remove(listener);
        }
    }
}
