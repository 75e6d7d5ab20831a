/*
 * Runnable with two modes chosen by kind. Kind 0 takes a BrowserThread and passes the byte array
 * in extra to its activity's loadPartnerAgreement. Any other kind takes a
 * CustomHolderMessagesActivity and a ProgressBar, hides the bar and shows the something_went_wrong
 * toast.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ProgressBar;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.BrowserActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

import java.util.Objects;

public final class ResultOrErrorTask implements Runnable {
    /**
     * Both fields are cast in run according to kind, so a mismatch throws ClassCastException.
     */
    public final Object payload;
    public final Object extra;
    public final int kind;

    public ResultOrErrorTask(Object payload, Object extra, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BrowserActivity browser = ((BrowserThread) payload).activity;
                int flag = BrowserActivity.DEFAULT_FLAG2;
                browser.loadPartnerAgreement((byte[]) extra);
                return;
            default:
                CustomHolderMessagesActivity self = (CustomHolderMessagesActivity) payload;
                ProgressBar bar = (ProgressBar) extra;
                String mediaName = CustomHolderMessagesActivity.pendingMediaName;
                Objects.requireNonNull(self);
                // A null bar is skipped; the toast is shown regardless.
                if (bar != null) {
                    bar.setVisibility(View.GONE);
                }
                AGActionBarActivity.showToast(self.getString(R.string.something_went_wrong));
        }
    }
}
