/*
 * Declares no methods, so implementing it only marks a type.
 */
package events;

public interface Listener {
}
