/*
 * Holds one MessageBus, created at class load, shared by all tasks.
 */
package app.task;

import app.bus.MessageBus;

public class BusHolder {

    public static final MessageBus bus = new MessageBus();
    public static MessageBus getBus() {
        return bus;
    }

}
