/*
 * Runnable with two modes chosen by kind. Kind 0 serves WebActivity2: it sends the stored token to
 * the checkNewPartner endpoint and hides the progress layout on the UI thread. For a 200 response
 * it reads the body's found flag, leaving the activity through WebFinishTask when that flag is
 * false, and otherwise showing a partner-not-ready dialog whose dismissal goes to
 * WebDismissListener2 with the same HandlerThread. Any other kind serves
 * HotelInfoStartPageActivity: it hides the layout directly and passes a result string to
 * handleResult.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.os.HandlerThread;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity2;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.Map;
import java.util.Objects;

import dialogs.AlertDialogBuilder;
import logging.Logger2;

public final class HotelRequestTask implements Runnable {
    /**
     * activityRef and extra are typed Object because their meaning depends on kind: WebActivity2
     * and HandlerThread for kind 0, HotelInfoStartPageActivity and String otherwise.
     */
    public final Object activityRef;
    public final RelativeLayout layout;
    public final Object extra;
    public final int kind;

    /**
     * Values that don't match kind make the casts in run throw ClassCastException.
     */
    public HotelRequestTask(AGActionBarActivity activity, RelativeLayout layout, Object extra, int kind) {
        this.kind = kind;
        this.activityRef = activity;
        this.layout = layout;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                WebActivity2 self = (WebActivity2) activityRef;
                RelativeLayout progressLayout = layout;
                HandlerThread thread = (HandlerThread) extra;
                int none = WebActivity2.NONE;
                // This check sits before the try, so a null activity escapes run without the
                // thread being quit.
                Objects.requireNonNull(self);

                Throwable th;
                try {
                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    ResponseData response = HttpRequestHelper.sendGetRequestInOwnThread("https://service.example/rest/qrresolver/checkNewPartner");
                    // The progress layout is hidden whatever the response turns out to be, and a
                    // failure to post that task is only logged.
                    if (progressLayout != null) {
                        try {
                            self.hostActivity.runOnUiThread(new HideLayoutTask(self, progressLayout));
                        } catch (Exception e) {
                            Logger2.error("WebActivity2", "Exception!!!", e);
                        }
                    }

                    // Only a 200 response acts. A null or other-code response ends the task here,
                    // with the thread quit.
                    if (response != null && response.getCode() == 200) {
                        Map body = response.getBody();
                        boolean found;
                        // A null body or a missing key counts as not found; a non-Boolean value
                        // throws ClassCastException, which the outer catch turns into a quit and a
                        // log entry.
                        if (body != null && body.get("found") != null) {
                            found = (Boolean) body.get("found");
                        } else {
                            found = false;
                        }

                        // When nothing is found, WebFinishTask on the UI thread both leaves the
                        // activity and quits the thread.
                        if (!found) {
                            try {
                                self.hostActivity.runOnUiThread(new WebFinishTask(self, thread));
                                return;
                            } catch (Exception e) {
                                Logger2.error("WebActivity2", "Exception!!!", e);
                                return;
                            }
                        }

                        try {
                            // When a partner is found, the OK button's listener does nothing and
                            // the thread is not quit here; the thread goes to the dismiss listener
                            // along with the activity.
                            Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithPositiveButton(self,
                                    self.getString(R.string.information), self.getString(R.string.partner_not_ready),
                                    self.getString(R.string.dialog_ok), new NoOpDialogListener(self));
                            dialog.setOnDismissListener(new WebDismissListener2(self, thread));
                            dialog.show();
                            return;
                        } catch (Exception e) {
                            Logger2.error("WebActivity2", "Exception!!!", e);
                            return;
                        } catch (Error e) {
                            Logger2.error("WebActivity2", "Exception!!!", e);
                            return;
                        }
                    }

                    // A null response or any code other than 200 only quits the thread.
                    if (thread != null) {
                        thread.quit();
                    }
                    return;
                } catch (Exception e) {
                    th = e;
                } catch (Error e) {
                    th = e;
                }

                // Both Exception and Error land here, so the thread is quit before the failure is
                // logged.
                if (thread != null) {
                    thread.quit();
                }
                Logger2.error("WebActivity2", "Exception!!!", th);
                return;
            default:
                HotelInfoStartPageActivity page = (HotelInfoStartPageActivity) activityRef;
                RelativeLayout pageLayout = layout;
                String result = (String) extra;
                boolean running = HotelInfoStartPageActivity.isRunning;
                Objects.requireNonNull(page);
                // A null layout is allowed; the result is handled either way.
                if (pageLayout != null) {
                    pageLayout.setVisibility(View.GONE);
                }
                page.handleResult(result);
        }

    }
}
