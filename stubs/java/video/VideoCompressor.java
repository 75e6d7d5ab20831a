// STAND-IN for the app's video re-encoder (the device's MediaCodec work is not rebuilt): it
// writes the video unchanged to the comments folder under the name the upload reads, <time>.mp4.
package video;

import app.settings.AppState;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class VideoCompressor {

    public String compress(File video, long time) throws IOException {
        File out = new File(AppState.getStoragePath() + File.separator + "comments", time + ".mp4");
        FileUtils.copyFile(video, out);
        return out.getPath();
    }
}
