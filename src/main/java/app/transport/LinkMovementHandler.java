/*
 * Handles touches on links in a TextView's text and, on release over a link, opens that link
 * either in the app's own web screen or through a system view intent. A single shared instance and
 * one static Context serve every TextView that uses it, so withContext must be called to set the
 * Context before links are tapped. Touches that are not over a link fall through to the standard
 * LinkMovementMethod handling.
 */
package app.transport;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity2;

import app.media.GeneralUtils;
import app.settings.AppState;

public class LinkMovementHandler extends LinkMovementMethod {
    /**
     * One instance is reused everywhere, so the Context it uses is whichever one withContext
     * stored last.
     */
    public static LinkMovementHandler instance = new LinkMovementHandler();
    public static Context context;

    /**
     * Stores the Context used to start activities and show the toast, then returns the shared
     * handler for setMovementMethod.
     */
    public static MovementMethod withContext(final Context c) {
        context = c;
        return instance;
    }

    @Override
    public boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {
        boolean abortionFlag = false;
        // Links open on release and not on press.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Converts the touch point from view coordinates to text layout coordinates by
            // removing padding and adding scroll, e.g. x 120 with left padding 20 and scrollX 0
            // gives 100.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            final Layout layout = widget.getLayout();
            // Finds the character offset under the touch, and then any URLSpan covering exactly
            // that offset; the first span wins if several overlap.
            final int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), (float) x);
            final URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                final String url = link[0].getURL();
                // The tel check matches the scheme prefix; the mailto check matches a substring, so
                // any URL containing those letters counts. tel and mailto links skip the mobile data check.
                if (url.startsWith("tel:") || url.contains("mailto") || AppState.isMobileDataConnected()) {
                    final boolean withTel = url.startsWith("tel:");
                    final boolean withMailto = url.contains("mailto");
                    final boolean withHttp = url.contains("http");
                    final boolean withHttps = url.contains("https");
                    final boolean withWww = url.contains("www");
                    // A link that passed the check above but contains none of these markers starts
                    // nothing, yet the touch is still consumed below.
                    if (withHttps | withHttp | withTel | withMailto | withWww) {
                        Intent intent;
                        // tel and mailto links always go to the system handler, even when the
                        // embedded browser would be chosen for their URL.
                        if (AppData.useEmbededBrowser(url) && !url.startsWith("tel:") && !url.contains("mailto")) {
                            intent = new Intent(LinkMovementHandler.context, WebActivity2.class);
                            intent.putExtra("key_url", url);
                        } else {
                            intent = new Intent("android.intent.action.VIEW", GeneralUtils.parseUri(url));
                        }
                        LinkMovementHandler.context.startActivity(new Intent(intent));
                    }
                } else {
                    // With no connection the toast is only shown when the stored Context is an
                    // AGActionBarActivity; otherwise the tap does nothing visible.
                    if (LinkMovementHandler.context instanceof AGActionBarActivity) {
                        AGActionBarActivity.showToast(context.getString(R.string.network_connection_reqired));
                    }
                }
                // Any touch that lands on a link is consumed, whether or not an activity was
                // started, so the superclass never sees it.
                abortionFlag = true;
            }
        }
        if (abortionFlag) {
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
