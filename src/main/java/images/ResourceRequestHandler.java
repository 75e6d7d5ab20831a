/*
 * Decodes an Android drawable resource by its id into a bitmap, reporting the result as loaded
 * from disk.
 */
package images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class ResourceRequestHandler extends RequestHandler {

    public final Context context;

    public ResourceRequestHandler(Context context, Dispatcher dispatcher, Cache cache, Downloader downloader, StatsCollector stats,
                           Action action) {
        super(dispatcher, cache, downloader, stats, action);
        this.context = context;
    }

    @Override public Dispatcher.LoadedFrom getLoadedFrom() {
        return Dispatcher.LoadedFrom.DISK;
    }

    @Override public Bitmap decode(Request data) throws IOException {
        Resources res = context.getResources();
        int id = data.resourceId;
        BitmapFactory.Options options = null;
        // When a target size is set, a first bounds-only pass reads the resource's dimensions
        // without allocating pixels. calculateInSampleSize then gets the target size and those
        // options before the real decode. Without a size, options stay null and the resource
        // decodes with default options.
        if (data.hasSize()) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, id, options);
            calculateInSampleSize(data.targetWidth, data.targetHeight, options);
        }
        return BitmapFactory.decodeResource(res, id, options);
    }
}
