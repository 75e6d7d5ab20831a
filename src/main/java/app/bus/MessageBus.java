/*
 * Delivers posted objects to registered subscribers by reflection: register adds an object once
 * (checked with equals), and post calls every public @Subscribe method, inherited ones included,
 * whose single parameter accepts the event.
 */
package app.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import events.Subscribe;

/**
 * Delivers each posted object, on the posting thread, to the @Subscribe methods of the registered
 * objects whose one parameter accepts it.
 */
public class MessageBus {

    public final List<Object> subscribers = new ArrayList<>();

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Object> targets;
        synchronized (this) {
            // Delivery runs on a copy taken under the lock, so a subscriber may register or
            // unregister during delivery; the change applies from the next post.
            targets = new ArrayList<>(subscribers);
        }
        for (Object subscriber : targets) {
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                // A parameter declared as a supertype also matches, so one event can reach several
                // methods of the same subscriber.
                if (method.isAnnotationPresent(Subscribe.class) && params.length == 1 && params[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // A subscriber's exception is rethrown unchecked with its cause, ending
                        // delivery to any remaining methods and subscribers.
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }
}
