package app.navigation;

import android.location.Location;

import events.StateChangedEvent;

/**
 * One state of a RouteEngine: it takes the fixes while it is the engine's activeListener.
 */
public interface LocationHandler {
    void onLocationChanged(Location location);

    StateChangedEvent.Type getType();
}
