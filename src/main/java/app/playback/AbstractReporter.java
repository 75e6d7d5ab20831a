/*
 * Base for reporters that forward each event to the RouteController singleton's dispatcher.
 */
package app.playback;

import app.bus.RouteController;
import app.event.Event2;


public abstract class AbstractReporter {
	public void report(Event2 event) {
		RouteController.getInstance().dispatchEvent(event);
	}
}
