/*
 * Serves as a singleton event bus and the owner of the current RouteEngine. Listeners are kept per
 * exact event class and called in registration order by dispatchEvent, each exception logged so
 * the remaining listeners still run. Forced location updates go to the engine, and setRoute
 * replaces the engine with a new one whose active handler is its FreeState listener. The route
 * state starts at FINISH_REACHED and is moved by two listeners registered in the constructor.
 */
package app.bus;

import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.event.Event2;
import app.event.EventListener;
import app.event.FinishReachedEvent;
import app.event.PoiChangedEvent;
import app.event.ProgressEvent;
import app.geo.LocationUpdateListener;
import app.guide.MapItem;
import logging.Logger2;
import app.settings.HeadsetListener;
import app.settings.ScreenListener;
import events.MapActionEvent;
import events.StateChangedEvent;

public class RouteController implements HeadsetListener, ScreenListener, LocationUpdateListener {

    public static volatile RouteController instance;
    public RouteEngine engine;
    /**
     * Becomes INPROGRESS on a ProgressEvent with started set and returns to FINISH_REACHED on a
     * FinishReachedEvent; ResetCallback reads it.
     */
    public RouteState state = RouteState.FINISH_REACHED;
    /**
     * Keys are exact classes, since dispatchEvent looks up event.getClass(), so a listener
     * registered for a superclass gets no subclass events.
     */
    public Map<Class<? extends Event2>, List<EventListener<? extends Event2>>> listeners = new HashMap();
    /**
     * Added to the PoiChangedEvent listeners while the screen is off and removed again when it
     * turns on.
     */
    public EventListener<PoiChangedEvent> stateListener;
    public EventListener<MapActionEvent> savedMapListener;

    public static RouteController getInstance() {
        if (instance == null) {
            synchronized (RouteController.class) {
                if (instance == null) {
                    instance = new RouteController();
                }
            }
        }
        return instance;
    }

    /**
     * These two are registered first, so for their event types they run before any listener added
     * later, such as PlayerController's.
     */
    public RouteController() {
        addListener(FinishReachedEvent.class, new EventListener() {
            @Override
            public void onEvent(Event2 event) {
                FinishReachedEvent finishEvent = (FinishReachedEvent) event;
                RouteController.this.state = RouteState.FINISH_REACHED;

            }
        });

        addListener(ProgressEvent.class, new EventListener() {
            @Override
            public void onEvent(Event2 event) {
                if (((ProgressEvent) event).started) {
                    RouteController.this.state = RouteController.RouteState.INPROGRESS;

                }
            }
        });
    }

    @Override
    public void onLocation(Location location, boolean force) {
        // Updates without force are dropped, and a forced one is ignored too while there is no
        // engine.
        if (!force) {
            return;
        }
        RouteEngine current = engine;
        if (current != null) {
            current.updateLocation(location);
        }

    }

    /**
     * Builds a plain RouteEngine, which creates a new PoiLocator and so indexes the POIs again on
     * each call, and replaces the previous engine outright.
     */
    public void setRoute(MapItem route) {
        RouteEngine newEngine = new RouteEngine(this);
        engine = newEngine;
        newEngine.route = route;

        // The RouteEngine constructor already chose getDefaultListener, which for RouteEngine is
        // this same locationListener.
        newEngine.activeListener = newEngine.locationListener;
    }

    public enum RouteState {
        INPROGRESS,
        FINISH_REACHED
    }

    @Override
    public void onScreenOn() {
        EventListener<PoiChangedEvent> listener = stateListener;
        if (listener != null) {
            // remove uses equals, so it finds the same object that onScreenOff added.
            List<EventListener<? extends Event2>> listenerList = listeners.get(PoiChangedEvent.class);
            if (listenerList != null) {
                listenerList.remove(listener);
            }
        }
    }

    @Override
    public void onScreenOff() {
        EventListener<PoiChangedEvent> listener = stateListener;
        if (listener != null) {
            addListener(PoiChangedEvent.class, listener);
        }
    }

    public <T extends Event2> void addListener(Class<T> eventClass, EventListener<T> listener) {
        List<EventListener<? extends Event2>> listenerList = listeners.get(eventClass);
        if (listenerList == null) {
            listenerList = new ArrayList();
            listeners.put(eventClass, listenerList);
        }
        // Duplicates are judged by equals; for listeners without their own equals that means only
        // the identical object, so two instances of one class are both kept.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    /**
     * dispatch and post both forward to dispatchEvent unchanged.
     */
    public <T extends Event2> void dispatch(T event) {
        dispatchEvent(event);
    }

    public <T extends Event2> void post(T event) {
        dispatchEvent(event);
    }

    /**
     * Throws NullPointerException while engine is null, for example before setRoute.
     */
    public StateChangedEvent.Type getState() {
        return engine.getState();
    }

    /**
     * Returns null while there is no engine; each call creates a new session over the engine's
     * filter registry.
     */
    public PoiFilterRegistry.FilterSession getFilterSession() {
        RouteEngine current = engine;
        if (current != null) {
            return current.poiFilter.createSession();
        }
        return null;
    }

    public final <T extends Event2> void dispatchEvent(T event) {
        List<EventListener> listenerList = (List) listeners.get(event.getClass());
        if (listenerList != null) {
            Iterator<EventListener> it = listenerList.iterator();
            while (it.hasNext()) {
                EventListener listener = it.next();
            }
            Iterator<EventListener> it2 = listenerList.iterator();
            // Listeners must not add or remove listeners for the event type being dispatched: the
            // live ArrayList iterator would throw ConcurrentModificationException from next, which
            // sits outside the try.
            while (it2.hasNext()) {
                EventListener listener = it2.next();
                try {
                    listener.onEvent(event);
                } catch (Exception ex) {
                    Logger2.error("RouteController", "call listener error: " + (listener != null ? listener.getClass().getName() : " listener is null!!!"), ex);
                }
            }
        }
    }

    @Override
    public void onHeadsetPlugged() {
    }

    @Override
    public void onHeadsetUnplugged() {
    }
}
