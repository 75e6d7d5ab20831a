package com.cyrotia.mtg.model.hotel;

/**
 * A request (form) page under a structure node; the app only carries the list.
 */
public class RequestNode {
}
