/*
 * Carries one DirectionsStep in a public mutable field named route.
 */
package events;

import com.cyrotia.mtg.model.mobile.DirectionsStep;

import app.event.Event2;

public class InstructionEvent implements Event2 {
    public DirectionsStep route;
}
