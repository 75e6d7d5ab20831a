/*
 * Fetches an encrypted chat image on a worker HandlerThread, decrypts it with the application's
 * lazysodium instance, saves the plain bytes to the given path and shows them in the ImageView on
 * the UI thread. The download happens only when both nonce and publicKey are given; otherwise run
 * just quits the thread. Every failure is logged and leaves the view unchanged. run always ends by
 * quitting the HandlerThread it was handed, so that thread cannot be reused afterwards.
 */
package chat;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;
import android.util.Base64;
import android.widget.ImageView;

import app.media.GeneralUtils;
import app.prefs.AppPreferences;

import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import logging.Logger2;

import org.junit.Assert;

@SuppressWarnings("Duplicates")
public class ImageDownloader implements Runnable {
   
   public final Activity activity;
   public final ImageView imageView;
   public final String mediaId;
   public final String nonce;
   public final String path;
   public final String publicKey;
   public final HandlerThread thread;
   
   public ImageDownloader(final HandlerThread thread, final String path, final Activity activity, final ImageView imageView, String mediaId, String nonce, String publicKey) {
      this.thread = thread;
      this.path = path;
      this.activity = activity;
      this.imageView = imageView;
      this.mediaId = mediaId;
      this.nonce = nonce;
      this.publicKey = publicKey;
   }
   
   @Override
   public void run() {
      File file = null;
      final String path = this.path;
      final String mediaId = this.mediaId;
      InputStream retStream = null;
      Drawable drawable = null;
      HttpURLConnection urlConnection = null;
      
      if (nonce != null && publicKey != null) {
         final Box.Native nativeBox = AGApplication.lazySodium;
         try {
            // The temp file name is the part after the last slash, so /data/img/a.jpg gives a.jpg;
            // a slash only at index 0 leaves the whole path.
            final int lastIndexOf = path.lastIndexOf("/");
            String fileName = path;
            if (lastIndexOf > 0) {
               fileName = path.substring(lastIndexOf + 1);
            } //load new image
            // When a chat profile id is present, the URL gains it as an extra path segment after
            // the media id.
            URL mediaUrl = AppPreferences.instance.getChatProfileId() != null ?
                    new URL("https://media-host.example/rest/chat/media/"+mediaId+"/"+ AppPreferences.instance.getChatProfileId()) :
                    new URL("https://media-host.example/rest/chat/media/"+mediaId);
            urlConnection = (HttpURLConnection) mediaUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("Authorization", "Bearer " + HotelInfoPreferences.getToken());
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("Connection", "keep-alive");
            retStream = urlConnection.getInputStream();
            if (retStream != null) {
               // The ciphertext is first written to a ciphered_ file in the chat directory, then
               // read back whole into memory.
               file = GeneralUtils.writeStreamToFile(retStream, BaseChatActivity.CHAT_DIR, "ciphered_" + fileName);
               final byte[] data = org.apache.commons.io.FileUtils.readFileToByteArray(file);
               final byte[] decodedNonce = Base64.decode(this.nonce, Base64.NO_WRAP);
               final byte[] decodedPublicKey = Base64.decode(this.publicKey, Base64.NO_WRAP);
               // The output is 48 bytes shorter than the download. A download under 48 bytes makes
               // the array size negative, which the Exception handler logs.
               final byte[] message = new byte[data.length - 48];
               // A failed open makes assertTrue throw an AssertionError, which the Error handler
               // logs, so nothing is written or shown.
               Assert.assertTrue(nativeBox.cryptoBoxSealOpen(message, data, data.length, decodedNonce, decodedPublicKey));
               // The decrypted image overwrites the file at path, and the Drawable is then decoded
               // from that file.
               try (FileOutputStream stream = new FileOutputStream(path)) {
                  stream.write(message);
               }
               drawable = Drawable.createFromPath(path);
            }
     
         }
         catch (Exception ex) {
            Logger2.error("ImageDownloader", "Exception!!!", (Throwable)ex);
         } catch (Error err) {
            Logger2.error("ImageDownloader", "Exception!!!", (Throwable)err);
         }
         finally {
            if (urlConnection != null)
               urlConnection.disconnect();
            if (retStream != null) {
               try {
                  retStream.close();
               } catch (IOException ex) {
                  Logger2.error("ImageDownloader", "On close stream", ex);
               }
            }
            // The ciphered temp copy is deleted whether or not decryption worked; only the plain
            // file at path remains.
            if (file != null) {
               file.delete();
            }
         }                     
      }
      if (drawable != null && this.activity != null && this.imageView != null) {
         final Drawable goodDrawable = drawable;
         // An ImageView may only be touched on the UI thread, so the drawable is handed over with
         // runOnUiThread.
         this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               try {
                  imageView.setImageDrawable(goodDrawable);
               } catch (Exception ex) {
                  Logger2.error("ImageDownloader", "Exception!!!", (Throwable)ex);
               }
            }
         });
      }
      this.thread.quit();
   }
}
