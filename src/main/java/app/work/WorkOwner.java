package app.work;

import androidx.work.Logger;
import androidx.work.impl.Scheduler;

/**
 * Holds the scheduler that a {@link ScheduleTask} hands its work to.
 */
public class WorkOwner {
    public static final String TAG = Logger.tagWithPrefix("WorkOwner");

    public final Scheduler scheduler;

    public WorkOwner(Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
