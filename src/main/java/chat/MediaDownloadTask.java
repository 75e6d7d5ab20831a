/*
 * Downloads one encrypted chat media file, decrypts it and writes the plain bytes to path, all on
 * the HandlerThread passed in. The GET request is built from mediaId, plus the chat profile id
 * when one is stored, and sends the stored token as a bearer credential. The response is staged in
 * a temporary file in the chat directory, opened as a sealed box with the Base64-decoded key and
 * nonce, and written out. The outcome returns through uiActivity.runOnUiThread, and the thread is
 * asked to quit at the end.
 */
package chat;

import android.app.Activity;
import android.os.HandlerThread;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import app.media.GeneralUtils;
import app.prefs.AppPreferences;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import logging.Logger2;
import app.ui.handlers.ResultOrErrorTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;

public final class MediaDownloadTask implements Runnable {
    public final CustomHolderMessagesActivity chatActivity;

    public final String path;
    public final String mediaId;
    public final String publicKey;
    public final String nonce;
    public final Activity uiActivity;
    public final ProgressBar progressBar;
    public final String userTag;
    public final View view;

    public final HandlerThread thread;

    public MediaDownloadTask(final CustomHolderMessagesActivity chatActivity, final String path, final String mediaId, final String publicKey, final String nonce, final Activity uiActivity, final ProgressBar progressBar, final String userTag, final View view, final HandlerThread thread) {
        this.chatActivity = chatActivity;

        this.path = path;
        this.mediaId = mediaId;
        this.publicKey = publicKey;
        this.nonce = nonce;
        this.uiActivity = uiActivity;
        this.progressBar = progressBar;
        this.userTag = userTag;
        this.view = view;

        this.thread = thread;
    }

    @Override
    public void run() {
        Objects.requireNonNull(chatActivity);
        File tempFile = null;
        HttpURLConnection con = null;
        InputStream res = null;
        // success starts true and only the catch blocks clear it, so a run that writes nothing
        // because the stream or temporary file is null still posts onFileDownloaded.
        boolean success = true;

        try {
            final String fileName;
            // Takes the part after the last slash as the file name: /chat/a.mp4 gives a.mp4, while
            // a path with no slash, or only a leading one as in /a.mp4, is used whole.
            int index = path.lastIndexOf("/");
            if (index > 0) {
                fileName = path.substring(index + 1);
            } else {
                fileName = path;
            }

            URL urlPost = null;
            if (AppPreferences.instance.getChatProfileId() != null) {
                urlPost = new URL("https://media.example/rest/chat/media/" + mediaId + "/" + AppPreferences.instance.getChatProfileId());
            } else {
                urlPost = new URL("https://media.example/rest/chat/media/" + mediaId);
            }
            con = (HttpURLConnection) urlPost.openConnection();
            con.setRequestMethod("GET");

            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("Authorization", "Bearer " + HotelInfoPreferences.getToken());
            con.setRequestProperty("Accept", "*/*");
            con.setRequestProperty("Connection", "keep-alive");

            res = con.getInputStream();

            if (res != null) {
                // The temporary name is the file name plus an underscore, and this file is deleted
                // in finally.
                tempFile = GeneralUtils.writeStreamToFile(res, BaseChatActivity.CHAT_DIR, fileName + "_");
                if (tempFile != null) {
                    byte[] data = FileUtils.readFileToByteArray(tempFile);
                    byte[] decodedPublicKey = Base64.decode(publicKey, Base64.NO_WRAP);
                    byte[] decodedNonce = Base64.decode(nonce, Base64.NO_WRAP);
                    // a sealed box is 48 bytes longer than its plain content
                    byte[] decrypted = new byte[data.length - 48];
                    // A failed open makes assertTrue throw AssertionError, caught by the Error
                    // branch below; a download under 48 bytes instead gives a negative array size,
                    // handled by the Exception branch. For a 1,048-byte download the buffer holds
                    // 1,000 bytes.
                    Assert.assertTrue(AGApplication.lazySodium.cryptoBoxSealOpen(decrypted, data, data.length, decodedPublicKey, decodedNonce));

                    // path is overwritten with the decrypted bytes, and try-with-resources closes
                    // the stream even if write fails.
                    try (FileOutputStream stream = new FileOutputStream(path)) {
                        stream.write(decrypted);
                    }
                }
            }
        } catch (Exception ex) {
            Logger2.error(CustomHolderMessagesActivity.class.getSimpleName(), "Exception!!!", ex);

            success = false;
            uiActivity.runOnUiThread(new ResultOrErrorTask(chatActivity, progressBar, 1));
        } catch (Error err) {
            Logger2.error(CustomHolderMessagesActivity.class.getSimpleName(), "Exception!!!", err);

            success = false;
            // Errors, including a failed decryption assertion, hide the progress bar and show the
            // failure toast through ChatActionRunnable action 1.
            uiActivity.runOnUiThread(new ChatActionRunnable(chatActivity, progressBar, 1));
        } finally {
            // Cleanup runs on every outcome: the staged ciphertext is removed, the connection
            // dropped and the stream closed, with a close failure only logged.
            if (tempFile != null) {
                tempFile.delete();
            }

            if (con != null) {
                con.disconnect();
            }

            if (res != null) {
                try {
                    res.close();
                } catch (IOException ex) {
                    Logger2.error(CustomHolderMessagesActivity.class.getSimpleName(), "On close stream", ex);
                }
            }

            // Success is posted only after cleanup, so onFileDownloaded runs once the temporary
            // file is gone and the connection closed.
            if (success) {
                uiActivity.runOnUiThread(() -> CustomHolderMessagesActivity.onFileDownloaded(chatActivity, progressBar, userTag, uiActivity, path, view, mediaId));
            }

            // Quitting last lets the success callback be posted before the thread stops.
            thread.quitSafely();
        }
    }
}
