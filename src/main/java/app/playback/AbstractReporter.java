package app.playback;

import app.bus.RouteController;

import model.Event;

public abstract class AbstractReporter {
	/**
	 * Forwards the event to the shared RouteController instance for dispatch.
	 */
	public void report(Event event) {
		RouteController controller = RouteController.getInstance();
		controller.dispatchEvent(event);
	}
}
