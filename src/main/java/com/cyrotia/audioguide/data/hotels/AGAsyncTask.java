/*
 * Extends AsyncTask so that each of its four main-thread hooks forwards to callbacks, choosing the
 * tagged overload when id is set and the untagged one otherwise. Set id and callbacks before
 * execute, since onPreExecute runs during that call.
 */
package com.cyrotia.audioguide.data.hotels;

import android.os.AsyncTask;

/**
 * An AsyncTask that reports to the activity hosting it. A task started under a tag reports with
 * that tag as its id.
 */
public abstract class AGAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	public interface TaskCallbacks<Params, Progress, Result> {
		void onPreExecute();

		void onPreExecute(String taskTag);

		void onProgressUpdate(Progress progress);

		void onProgressUpdate(Progress progress, String taskTag);

		void onCancelled();

		void onCancelled(String taskTag);

		void onPostExecute(Result result);

		void onPostExecute(Result result, String taskTag);
	}

	public String id;
	public TaskCallbacks<Params, Progress, Result> callbacks;

	public void setId(String id) {
		this.id = id;
	}

	public void setCallbacks(TaskCallbacks<Params, Progress, Result> callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	protected void onPreExecute() {
		// With no callbacks attached, every hook returns at once, so a task without callbacks runs
		// silently.
		if (callbacks == null) {
			return;
		}
		if (id != null) {
			callbacks.onPreExecute(id);
		} else {
			callbacks.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		if (callbacks == null) {
			return;
		}
		if (id != null) {
			// Only the first value passed to publishProgress is forwarded; any further values in
			// that call are dropped.
			callbacks.onProgressUpdate(values[0], id);
		} else {
			callbacks.onProgressUpdate(values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		if (callbacks == null) {
			return;
		}
		// AsyncTask calls this in place of onPostExecute after a cancel, so a listener gets one or
		// the other.
		if (id != null) {
			callbacks.onCancelled(id);
		} else {
			callbacks.onCancelled();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (callbacks == null) {
			return;
		}
		if (id != null) {
			callbacks.onPostExecute(result, id);
		} else {
			callbacks.onPostExecute(result);
		}
	}
}
