package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cyrotia.audioguide.data.hotels.AGAsyncTask;

/**
 * Retained fragment that keeps a task across activity recreation. Callbacks are rebound to each
 * attached activity and set to null on detach.
 */
public class AsyncTaskFragment<Params, Progress, Result> extends Fragment{

      public AGAsyncTask<Params, Progress, Result> task;
      public AGAsyncTask.TaskCallbacks<Params, Progress, Result> callbacks;

      public void executeTask(AGAsyncTask <Params,Progress,Result> task, Params params) {
         this.task = task;
         // The fragment must have a tag before this runs. A tag starting with "task_fragment"
         // leaves the task's id as it is, and any other tag becomes the id.
         if(!getTag().startsWith("task_fragment")) {
            this.task.setId( getTag() );
         }
         this.task.setCallbacks(this.callbacks);
         this.task.execute(params);
      }

      @Override
      public void onAttach(Activity activity) {
         super.onAttach(activity);
         // The host activity must implement TaskCallbacks, or this cast throws.
         this.callbacks = (AGAsyncTask.TaskCallbacks<Params, Progress, Result>) activity;
         if(task != null) {
            if (!getTag().startsWith("task_fragment")) {
               task.setId(getTag());
            }
            task.setCallbacks(callbacks);
         }
      }

      @Override
      public void onCreate(Bundle bundle) {
         super.onCreate(bundle);
         // setRetainInstance keeps this instance and its task through configuration changes.
         this.setRetainInstance(true);
      }

      @Override
      public void onDetach() {
         super.onDetach();
         this.callbacks = null;
         if(task != null)
            this.task.setCallbacks( (AGAsyncTask.TaskCallbacks<Params, Progress, Result>) null );
      }
}
