/*
 * Counts image cache hits and misses and keeps running totals of original bitmap and download
 * sizes. Only messages handled on a dedicated background handler thread update them. Senders post
 * a message whose what selects the counter, 1 for a hit and 2 for a miss, while codes 3 and 4 also
 * carry a size in arg1.
 */
package images;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.squareup.picasso.Downloader;

public class StatsCollector {

    public long cacheHits;
    public long cacheMisses;
    public long totalOriginalBitmapSize;
    public long totalDownloadSize;
    public int originalBitmapCount;
    public int downloadCount;

    public final Handler handler;

    public StatsCollector(Downloader downloader) {
        // Started before getLooper is called, since the looper only exists once the thread runs.
        HandlerThread statsThread = new HandlerThread("Picasso-Stats", Process.THREAD_PRIORITY_BACKGROUND);
        statsThread.start();
        handler = new StatsHandler(statsThread.getLooper());
    }

    public class StatsHandler extends Handler {
        public StatsHandler(Looper looper) {
            super(looper);
        }

        @Override public void handleMessage(final Message msg) {
            // Updates hold the collector's lock, so any code synchronising on it reads consistent
            // totals.
            synchronized (StatsCollector.this) {
                switch (msg.what) {
                    // Code 0 is accepted and ignored.
                    case 0:
                        break;
                    case 1:
                        cacheHits++;
                        break;
                    case 2:
                        cacheMisses++;
                        break;
                    // Keeps a running count and total; for example, sizes 100 and 300 give a count
                    // of 2 and a total of 400.
                    case 3: {
                        ++originalBitmapCount;
                        totalOriginalBitmapSize += msg.arg1;
                        long averageOriginalBitmapSize = totalOriginalBitmapSize / originalBitmapCount;
                        break;
                    }
                    case 4: {
                        ++downloadCount;
                        totalDownloadSize += msg.arg1;
                        long averageDownloadSize = totalDownloadSize / downloadCount;
                        break;
                    }
                    default:
                        // Only send the exception back to the main thread to crash there.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override public void run() {
                                throw new AssertionError("Unhandled stats message." + msg.what);
                            }
                        });
                }
            }
        }
    }

}
