package app.filter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.WebActivity2;

/**
 * Opens the web address of a details view: in the app's browser when AppData allows it, else in
 * the device's browser.
 */
public class LinkClickSpan extends ClickableSpan {
    public final View view;
    public final String url;

    public LinkClickSpan(View view, String url) {
        this.view = view;
        this.url = url.trim();
    }

    @Override
    public void onClick(View widget) {
        Intent intent;
        if (url.startsWith("http") && AppData.useEmbededBrowser(url)) {
            intent = new Intent(view.getContext(), WebActivity2.class).putExtra("key_url", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app can open this address; leave the view as it is.
        }
    }
}
