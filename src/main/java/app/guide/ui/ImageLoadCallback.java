/*
 * Glide request listener for an image in a PartnerHistoryAdapter row. A successful load hands the
 * drawable to the UI thread through a UiUpdateRunnable of type 1. A failed load in the adapter's
 * offline mode starts a second bitmap request for the same url. That bitmap is posted to the UI
 * thread through a MultiTaskRunnable of type 3 and saved as a JPEG named path inside the adapter's
 * imageCacheDir.
 */
package app.guide.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyrotia.audioguide.data.questions.MultiTaskRunnable;
import com.cyrotia.audioguide.ui.activities.hotels.UiUpdateRunnable;

import java.io.File;
import java.io.FileOutputStream;

import logging.Logger2;

public class ImageLoadCallback implements RequestListener {

    public final String path;
    public final String url;
    public final PartnerHistoryAdapter.PartnerViewHolder holder;

    public ImageLoadCallback(PartnerHistoryAdapter.PartnerViewHolder holder, String url, String path) {
        this.holder = holder;
        this.url = url;
        this.path = path;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object m, Target t, boolean dataSource) {
        if (this.holder.adapter.offlineMode) {
            // Only offline mode retries; in online mode the failure is left to Glide's normal
            // handling.
            RequestBuilder<Bitmap> bitmap = Glide.with(holder.adapter.activity).asBitmap();
            bitmap.load(this.url);
            bitmap.listener(new RequestListener() {
                @Override
                public boolean onResourceReady(Object model, Object m, Target t, DataSource dataSource, boolean isCached) {
                    Bitmap bitmap = (Bitmap) model;
                    FileOutputStream out = null;
                    try {
                        ImageLoadCallback.this.holder.adapter.activity.runOnUiThread(new MultiTaskRunnable(ImageLoadCallback.this, bitmap, 3));
                        // The file is created under imageCacheDir with path as its name relative
                        // to it, and the bitmap is written at JPEG quality 100, the highest
                        // Android accepts.
                        File image = new File(ImageLoadCallback.this.holder.adapter.imageCacheDir, ImageLoadCallback.this.path);
                        out = new FileOutputStream(image);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Exception  e) {
                        Logger2.error("BeaconActivity", "Exception!!!", e);
                    } finally {
                        // The stream is flushed and closed even when posting or compressing threw.
                        try {
                            if (out != null) {
                                out.flush();
                                out.close();
                            }
                        } catch (Exception  e) {
                        }
                    }
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object m, Target t, boolean isFirstResource) {
                    return false;
                }
            });
            // submit starts the request without a view target, so the bitmap is delivered only
            // through the listener attached above.
            bitmap.submit();
        }
        // Returning false from these callbacks lets Glide carry on with its default handling of
        // the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Object model, Object m, Target t, DataSource dataSource, boolean isCached) {
        Drawable d = (Drawable) model;
        try {
            // runOnUiThread makes the view update run on the activity's main thread, whatever
            // thread this callback arrives on.
            this.holder.adapter.activity.runOnUiThread(new UiUpdateRunnable(this, d, 1));
        } catch (Exception e) {
            Logger2.error("BeaconActivity", "Exception!!!", e);
        }
        return false;

    }

}
