/*
 * Holds one leg's steps as an array that is null until set.
 */
package com.cyrotia.mtg.model.mobile;

public class DirectionsLeg {
	private DirectionsStep[] steps;

	public DirectionsStep[] getSteps() {
		return steps;
	}
	public void setSteps(DirectionsStep[] steps) {
		this.steps = steps;
	}
}
