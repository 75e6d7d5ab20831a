/*
 * Holds one mutable start time in milliseconds that SearchWordTask compares with the clock.
 */
package app.task;

public class TimeStamp {

    public long startTime;

}
