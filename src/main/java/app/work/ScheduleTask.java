package app.work;

import p1.AppLog;

import y1.WorkRequest;

/**
 * Logs the work id before handing the request to the owner's scheduler.
 */
public class ScheduleTask implements Runnable {
    public final WorkOwner owner;
    public final WorkRequest work;

    public ScheduleTask(
        WorkOwner owner,
        WorkRequest work
    ) {
        this.owner = owner;
        this.work = work;
    }

    @Override
    public void run() {
        AppLog.get().debug(WorkOwner.TAG, String.format(
            "Scheduling work %s", work.id));
        owner.scheduler.schedule(work);
    }
}
