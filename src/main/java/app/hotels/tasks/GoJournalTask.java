/*
 * Asks the server for a journal link for a given id and opens it, showing a wait dialog while the
 * request runs. The constructor does nothing for an empty id. Otherwise it shows a wait dialog
 * that a touch outside cannot close, keeps that dialog in waitDialog and executes the task.
 * doInBackground posts the id and the stored user id with the shared token. onPostExecute closes
 * the wait dialog, then on a 200 response either opens the returned page or shows a notice dialog.
 */
package app.hotels.tasks;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.WebActivity2;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.media.GeneralUtils;
import dialogs.AlertDialogBuilder;

import java.util.HashMap;
import java.util.Map;

public class GoJournalTask extends AsyncTask<String, Void, Object> {
    public Context context;
    private Dialog waitDialog;

    public GoJournalTask(Context context, String id) {
        this.context = context;

        if (!id.isEmpty()) {
            Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithPositiveButton(context, context.getString(R.string.journal_link_wait), null, null, null);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            waitDialog = dialog;
            execute(id);
        }
    }

    @Override
    public Object doInBackground(String... strings) {
        Map params = new HashMap();
        params.put("id", strings[0]);
        params.put("userId", HotelInfoPreferences.getUserId());
        String token = HotelInfoPreferences.getToken();
        HttpRequestHelper.setToken(token);
        return HttpRequestHelper.sendPostRequest("https://backend.example/rest/admin/getgojournal", params);
    }

    @Override
    public void onPostExecute(Object o) {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        ResponseData data = (ResponseData)o;

        // Any code other than 200 leaves the screen as it is once the wait dialog has closed.
        if (data.getCode() == 200) {
            // A "rez" value of "1" means a key came back, and that key is appended to the page
            // path to form the URL the user is sent to.
            if (data.getBody().get("rez").toString().equals("1")) {
                String url = new StringBuilder("https://backend.example/rest/auth/gopage/")
                        .append(data.getBody().get("key")).toString();
                Intent i;
                // AppData decides for each URL whether it loads in the in-app WebActivity2, which
                // gets it under "key_url", or goes to an external viewer through ACTION_VIEW.
                if (AppData.useEmbededBrowser(url)) {
                    i = new Intent(context, WebActivity2.class);
                    i.putExtra("key_url", url);
                } else {
                    i = new Intent(Intent.ACTION_VIEW, GeneralUtils.parseUri(url));
                }
                context.startActivity(i);
            } else {
                Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithPositiveButton(context, context.getString(R.string.journal_link_title), context.getString(R.string.journal_link_text), context.getString(R.string.exit_app), new DialogClickListener(this));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

        }
    }
}
