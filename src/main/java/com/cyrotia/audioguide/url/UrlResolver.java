/*
 * Turns a scanned URL into hotel and destination ids by posting its last path segment to a
 * resolver service on a one-shot background thread. The response goes through notifyUrlResolved,
 * which delivers the ids to the listener on the UI thread, with any failure reported as two null
 * ids.
 */
package com.cyrotia.audioguide.url;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.settings.AppState;

public class UrlResolver {

    public static final String TAG = "UrlResolver";

    private static void notifyUrlResolved(final ResolverResponse resolverResponse, Activity context,
                                          final UrlResolverListener listener) {
        // With no listener the result is dropped; a null response is reported as two nulls.
        if (listener != null)
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (resolverResponse != null)
                        listener.onUrlResolved(resolverResponse.getHotelId(), resolverResponse.getDestinationId());
                    else
                        listener.onUrlResolved(null, null);
                }
            });
    }

    public static void resolveUrl(final Context context, final String url, final UrlResolverListener listener) {
        // Without a URL or a mobile data connection the listener is called at once, on the
        // caller's thread.
        if (url == null || !AppState.isMobileDataConnected()) {
            listener.onUrlResolved(null, null);
        } else {
            // A new thread is started for each call and quit in the finally block once the request
            // ends.
            final HandlerThread handlerThread = new HandlerThread("urlResolverThread");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        ResolverRequest resolverRequest = new ResolverRequest();
                        resolverRequest.setSlug(url.substring(url.lastIndexOf("/") + 1));
                        ResolverResponse response = HttpRequestHelper.sendHttpRequest("https://resolver.example/rest/qrresolver/parseslug",
                                resolverRequest, ResolverResponse.class).getResponse();
                        // The context must be an Activity, because results are posted through
                        // runOnUiThread.
                        notifyUrlResolved(response, (Activity) context, listener);
                    } catch (Exception e) {
                        e.getMessage();
                        notifyUrlResolved(null, (Activity) context, listener);
                    } finally {
                        handlerThread.quit();
                    }
                }
            });
        }
    }

}
