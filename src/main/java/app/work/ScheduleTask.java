/*
 * Runnable that logs a debug line naming the work id, then passes the WorkSpec to the owner's
 * scheduler.
 */
package app.work;

import androidx.work.Logger;
import androidx.work.impl.model.WorkSpec;



public class ScheduleTask implements Runnable {
    public final WorkOwner owner;
    public final WorkSpec work;

    public ScheduleTask(
        WorkOwner owner,
        WorkSpec work
    ) {
        this.owner = owner;
        this.work = work;
    }

    @Override
    public void run() {
        Logger.get().debug(WorkOwner.TAG, String.format(
            "Scheduling work %s", work.id));
        // Runs on whatever thread executes this Runnable; owner and work must be non-null or this
        // throws NullPointerException.
        owner.scheduler.schedule(work);
    }
}
