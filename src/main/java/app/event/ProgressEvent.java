/*
 * An Event2 whose single flag, started, is set after construction.
 */
package app.event;

public class ProgressEvent implements Event2 {
    public boolean started;
}
