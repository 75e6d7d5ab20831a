/*
 * Defers closing a popup menu by one AsyncTask round trip: the background step only returns a
 * marker string, and onPostExecute runs on the UI thread.
 */
package app.task;

import android.os.AsyncTask;

import app.filter.HotelPopupMenu;

/**
 * Dismisses the popup and sends the result over the bus.
 */
public class TaskClosePopup extends AsyncTask<HotelPopupMenu, Void, String> {

    public HotelPopupMenu holder;

    public TaskClosePopup(HotelPopupMenu holder) {
        this.holder = holder;
    }

    @Override
    public String doInBackground(HotelPopupMenu... params) {
        return "Executed TaskClosePopup";
    }

    @Override
    public void onPostExecute(String result) {
        // Both the holder and its window are checked, so a task given null still posts its result.
        if (holder != null && holder.popupWindow != null) {
            holder.popupWindow.dismiss();
        }
        BusHolder.bus.post(new TaskResult(result));
    }
}
