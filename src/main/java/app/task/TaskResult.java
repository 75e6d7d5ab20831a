/*
 * Carries one string message as the event the tasks post on the bus.
 */
package app.task;

public class TaskResult {

    public String message;

    public TaskResult(String message) {
        this.message = message;
    }
}
