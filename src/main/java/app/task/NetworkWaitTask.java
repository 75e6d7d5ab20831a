/*
 * Blocks a background thread until mobile data looks stable, then posts the result string joined
 * to suffix with a dash on the bus.
 */
package app.task;

import android.os.AsyncTask;

import app.settings.AppState;

public class NetworkWaitTask extends AsyncTask<String, Void, String> {

    public String suffix;

    public NetworkWaitTask(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public String doInBackground(String... params) {
        int good = 0;
        while (true) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            //finish after two connected checks; each failed check takes one back
            if (!AppState.isMobileDataConnected()) {
                // Example: connected, lost, connected, connected gives 1, 0, 1, 2 and ends; the
                // count never drops below zero.
                good = good > 0 ? --good : good;
            } else if (++good >= 2) {
                break;
            }
        }
        return "Executed TaskWaitForNetwork";
    }

    @Override
    public void onPostExecute(String result) {
        BusHolder.bus.post(new TaskResult(result + "-" + this.suffix));
    }


}
