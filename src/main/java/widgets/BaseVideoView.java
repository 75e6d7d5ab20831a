package widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import logging.Logger2;

/**
 * A VideoView that also plays a video given as a stream: the stream is copied to a file in the
 * cache folder first. A path is played directly when no stream is given.
 */
public class BaseVideoView extends VideoView {

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoSource(InputStream stream, String path) {
        if (path != null && stream == null) {
            setVideoPath(path);
            return;
        }
        File file = new File(getContext().getCacheDir(), "video_" + System.identityHashCode(this) + ".mp4");
        try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            setVideoPath(file.getAbsolutePath());
        } catch (Exception e) {
            Logger2.error("BaseVideoView", "Exception!!!", e);
            file.delete();
        }
    }
}
