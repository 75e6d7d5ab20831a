/*
 * Callback interface receiving one Event2 subtype, fixed by its type parameter.
 */
package app.event;

public interface EventListener<T extends Event2> {
    void onEvent(T event);
}
