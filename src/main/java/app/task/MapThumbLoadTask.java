package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.nuremberg.R;

import java.util.ArrayList;

import app.guide.PoiItem;
import logging.Logger2;

/**
 * Builds map markers with circular POI thumbs and puts them into the photo cache.
 * Then sends an event over the bus.
 */
public class MapThumbLoadTask extends AsyncTask<Void, Void, Void> {

    public MapThumbLoadTask(Context context) {
        super();
    }

    /**
     * Crops the bitmap to a square of the given size and masks it into a circle.
     *
     * @param src the bitmap to make circular
     * @param smallSize the side length of the result
     * @return the circular bitmap
     */
    public static Bitmap makeCircularThumb(Bitmap src, int smallSize) {

        //if the bitmap is not of the target size, crop it to a square and scale it
        if (src.getWidth() != smallSize || src.getHeight() != smallSize) {
            // Despite the names, min holds the width and max the height.
            int min = src.getWidth();
            int max = src.getHeight();
            // Crops only if at least one side reaches smallSize. For example, 200x300 with size
            // 100 crops 200x200 at y=50, and 300x200 crops 200x200 at x=50. If both sides are
            // smaller, there is no crop and it is only scaled.
            if (smallSize <= min || smallSize <= max) {
                if (smallSize > min || smallSize <= max && max > min) {
                    //cut top and bottom
                    src = Bitmap.createBitmap(src, 0, max / 2 - min / 2, min, min);
                } else {
                    //cut left and right
                    src = Bitmap.createBitmap(src, min / 2 - max / 2, 0, max, max);
                }
            }
            // Always scaled, even after a crop, so the result is exactly smallSize on each side.
            src = Bitmap.createScaledBitmap(src, smallSize, smallSize, false);
        }
        // how to crop bitmap to circle
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Starts fully transparent so pixels outside the circle stay clear.
        canvas.drawARGB(0, 0, 0, 0);

        //circle used as the mask
        paint.setColor(Color.parseColor("#BAB399"));
        // The bitmap is square here, so a radius of half the width touches all four edges. Only
        // the circle's coverage matters, not its colour.
        canvas.drawCircle(src.getWidth() / 2, src.getHeight() / 2, src.getWidth() / 2, paint);

        //keep only the part of the bitmap inside the circle
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps bitmap pixels only where the circle was drawn, including its anti-aliased
        // edge.
        canvas.drawBitmap(src, rect, rect, paint);
        return output;
    }

    @Override
    public Void doInBackground(Void... params) {
        // Any exception stops the remaining POIs; markers already built stay in the cache.
        try {
            AppDataContainer container = AppData.getInstance().getContainer();
            if (container != null) {
                Context context = AGApplication.appContext;
                final int size = (int) context.getResources().getDimension(R.dimen.map_marker_size);
                final int border = (int) context.getResources().getDimension(R.dimen.map_marker_border);

                Drawable markerbase = context.getResources().getDrawable(R.drawable.ic_marker);
                // POIs that already have a cached image are skipped, so a rerun builds only the
                // missing markers.
                for (PoiItem p : container.destination.getAGPOIs()) {
                    BitmapDrawable image = AppData.getInstance().getPhotoFromCache(p);
                    if (image != null) {
                        continue;
                    }

                    ArrayList<String> urls = null;
                    // Prefers the image URL, then the first mobile URL; with neither, no marker is
                    // built for the POI.
                    String thumb = p.getMainImageUrl();
                    if (thumb == null) {
                        urls = (ArrayList<String>) p.getMobileUrls();
                        if (urls.size() > 0) {
                            thumb = urls.get(0);
                        }
                    }
                    if (thumb != null) {
                        // Every "tablet" (checked first), or else every "mobile", in the name
                        // becomes "thumb".
                        if (thumb.contains("tablet")) {
                            thumb = thumb.replace("tablet", "thumb");
                        } else if (thumb.contains("mobile")) {
                            thumb = thumb.replace("mobile", "thumb");
                        }
                        //layer the marker with a custom thumb
                        Bitmap circular = ResourceProvider.getInstance().getBitmapResourceByNameFromMedia(thumb);
                        // If the media is missing, nothing is cached, so the next run tries this
                        // POI again.
                        if (circular != null) {
                            // Assumes ic_marker decodes to a BitmapDrawable; any other type throws
                            // into the outer catch.
                            Bitmap markerSource = ((BitmapDrawable) markerbase).getBitmap();
                            //new sizes:
                            final int newWidth = (int) ((float) size + (float) border * 2.f * 1.9f);
                            // Keeps the marker's aspect ratio using integer math; for example,
                            // 100x150 scaled to width 78 gives 150*78/100 = 117.
                            final int newHeight = (markerSource.getHeight() * newWidth / markerSource.getWidth());

                            markerSource = Bitmap.createScaledBitmap(markerSource, newWidth, newHeight, false);
                            circular = makeCircularThumb(circular, size);
                            //make markerSource and circular same density, in case source and dest are of different density (DPI)
                            markerSource.setDensity(circular.getDensity());
                            final Bitmap customMarker = Bitmap.createBitmap(markerSource.getWidth(), markerSource.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(customMarker);
                            Paint paint = new Paint();
                            //draw marker:
                            canvas.drawBitmap(markerSource, 0.f, 0.f, paint);
                            //draw thumb, offset by the border
                            canvas.drawBitmap(circular, (float) border,
                                    (float) border, paint);
                            // Passing Resources gives the drawable the display's density.
                            BitmapDrawable marker = new BitmapDrawable(context.getResources(), customMarker);
                            //cache the marker
                            AppData.getInstance().putPhotoToCache(p, marker);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error("TaskLoadPointThumbsForMap", "Exception!!! ", e);
        }

        return null;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onProgressUpdate(Void... progress) {
    }

    @Override
    public void onPostExecute(Void result) {
        // The message is empty; listeners learn only that the task completed.
        BusHolder.bus.post(new TaskResult(""));
    }

}
