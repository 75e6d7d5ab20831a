/*
 * Base activity that runs AGAsyncTask instances inside a headless AsyncTaskFragment, found or
 * added by tag, and serves as the task's callback target with empty handlers that subclasses
 * override. startTask adds the fragment with an asynchronous commit; if that commit throws
 * IllegalStateException, it falls back to startTaskNow, which uses commitNow. startTaskChecked
 * takes that fallback only when its flag is set and otherwise rethrows. Each start method stores
 * the fragment in taskFragment before executing the task.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public class TaskHostActivity<Params, Progress, Result> extends AGActionBarActivity implements AGAsyncTask.TaskCallbacks<Params, Progress, Result> {

    /**
     * Holds the fragment used by the most recent start call; each call overwrites it.
     */
    public AsyncTaskFragment<Params, Progress, Result> taskFragment;

    @Override
    public void onPreExecute(String taskTag) {
    }
    
    @Override
    public void onPreExecute() {
    }

    @Override
    public void onProgressUpdate(Progress progress) {
    }

    @Override
    public void onProgressUpdate(Progress progress, String taskTag) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onCancelled(String taskTag) {
    }

    @Override
    public void onPostExecute(Result result, String taskTag) {
    }

    @Override
    public void onPostExecute(Result result) {
    }

    /**
     * @param task the task executed by the retained task fragment
     */
    public void startTask(AGAsyncTask<Params, Progress, Result> task, Params arg, String tag) {
        if (tag == null) {
            // The default tag comes from the task's class, so a ValidateQrTask gets
            // "task_fragment" plus its canonical name, and all tasks of one class share a
            // fragment.
            tag = "task_fragment" + task.getClass().getCanonicalName();
        }
        FragmentManager fm = getSupportFragmentManager();
        // Check to see if we have retained the worker fragment.
        taskFragment = (AsyncTaskFragment<Params, Progress, Result>) fm.findFragmentByTag(tag);

        boolean error = false;
        // If not retained (or first time running), we need to create it.
        if (taskFragment == null) {
            taskFragment = new AsyncTaskFragment<Params, Progress, Result>();
            try {
	            FragmentTransaction fragmentTransaction = fm.beginTransaction();
	            fragmentTransaction.add(taskFragment, tag);
	            // commit throws IllegalStateException once the activity's instance state has been
	            // saved.
	            fragmentTransaction.commit();
            } catch (IllegalStateException e) {
            	error = true;
				// startTaskNow both adds the fragment and runs the task, so setting error prevents
				// a second execute below.
				startTaskNow(task, arg, tag);
            }
        }
        if (!error)
            taskFragment.executeTask(task, arg);
    }
    
    /**
     * Unlike startTask, this method supplies no default tag, lets the flag choose between the
     * commitNow fallback and rethrowing the commit failure, and catches an IllegalStateException
     * thrown by executeTask.
     */
    public void startTaskChecked(AGAsyncTask<Params, Progress, Result> task, Params arg, String tag, boolean flag) {
    	FragmentManager fm = getSupportFragmentManager();
        // Check to see if we have retained the worker fragment.
        taskFragment = (AsyncTaskFragment<Params, Progress, Result>) fm.findFragmentByTag(tag);

        boolean error = false;
        // If not retained (or first time running), we need to create it.
        if (taskFragment == null) {
            taskFragment = new AsyncTaskFragment<Params, Progress, Result>();
            try {
            	FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(taskFragment, tag);
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
               	e.toString();
               	if (flag)
               	{
               		startTaskNow(task, arg, tag);
					error = true;
               	} else {
               		throw e;
               	}
            }
        }
        if (!error)
        {
        	try{
        		taskFragment.executeTask(task, arg);
        	} catch (IllegalStateException ise) {
        		ise.toString();
        	}
        }
    }
    
    /**
     * Looks up the fragment or adds it synchronously with commitNow, so it is attached before
     * executeTask runs.
     */
    public final void startTaskNow(AGAsyncTask<Params, Progress, Result> task, Params arg, String tag) {
        if (tag == null) {
            tag = "task_fragment" + task.getClass().getCanonicalName();
        }
        FragmentManager fm = getSupportFragmentManager();
        taskFragment = (AsyncTaskFragment<Params, Progress, Result>) fm.findFragmentByTag(tag);
        if (taskFragment == null) {
            taskFragment = new AsyncTaskFragment<Params, Progress, Result>();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(taskFragment, tag);
            fragmentTransaction.commitNow();
        }

        taskFragment.executeTask(task, arg);
    }
}
