package chat;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.sample.common.data.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.prefs.AppPreferences;
import logging.Logger2;

import org.junit.Assert;

/**
 * Base of the chat room screen: the room's message list, its paging, and the chat's key pairs and
 * media folder.
 */
public abstract class BaseChatActivity extends AGActionBarActivity implements MessagesListAdapter.OnLoadMoreListener, Constants {

    /** Messages shown per page. */
    public static final int PAGE_SIZE = 20;

    /** Loads in progress; while one runs, new messages are not added to the list by hand. */
    public static final AtomicInteger loadCounter = new AtomicInteger();

    public ChatDB chatDb = ChatDB.getInstance();
    public String roomId;
    public MessageHolders messageHolders;
    public MessagesListAdapter<Message> messagesAdapter;
    public boolean loadPending;

    /** Shows a media file; an image of another user not yet on the device is downloaded first. */
    public final ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void loadImage(ImageView imageView, String url, Object payload) {
            File file = new File(url);
            if (file.exists()) {
                Glide.with(BaseChatActivity.this).load(file).into(imageView);
                return;
            }
            String privateKey = AppPreferences.instance.getJsonMap("cipherKeys").get(roomId);
            DataItem room = chatDb.getChatRoomById(roomId);
            String name = file.getName();
            String mediaId = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            android.os.HandlerThread thread = new android.os.HandlerThread(mediaId + "_image");
            thread.start();
            new android.os.Handler(thread.getLooper()).post(new ImageDownloader(thread, url,
                    BaseChatActivity.this, imageView, mediaId, room == null ? null : room.extra, privateKey));
        }
    };

    /** Date of the oldest message shown; 0 while none is. */
    public long oldestShownDate;

    /**
     * Mode 1 appends the page older than the oldest message shown; any other mode shows the newest
     * page again.
     */
    public void loadMessages(int mode) {
        if (mode == 1 && oldestShownDate == 0) {
            return;
        }
        loadCounter.incrementAndGet();
        try {
            if (mode != 1) {
                messagesAdapter.clear();
                oldestShownDate = 0;
            }
            ArrayList<Message> page = chatDb.getMessagesByRoomId(roomId, PAGE_SIZE, oldestShownDate, 0);
            // a page older than a date holds one extra message, which only tells that more exist
            List<Message> shown = page.size() > PAGE_SIZE ? page.subList(0, PAGE_SIZE) : page;
            messagesAdapter.addToEnd(shown, false);
            if (!shown.isEmpty()) {
                oldestShownDate = shown.get(shown.size() - 1).getCreatedAt().getTime();
            }
        } catch (Exception ex) {
            Logger2.error("BaseChatActivity", "Exception!!!", ex);
        } finally {
            loadCounter.decrementAndGet();
        }
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        loadMessages(1);
    }

    /** A new crypto_box key pair, Base64: [0] the public key, [1] the private key; null on failure. */
    public static String[] generateKeyPair() {
        try {
            byte[] publicKey = new byte[32];
            byte[] privateKey = new byte[32];
            Assert.assertTrue(AGApplication.lazySodium.cryptoBoxKeypair(publicKey, privateKey));
            return new String[]{Base64.encodeToString(publicKey, Base64.NO_WRAP),
                    Base64.encodeToString(privateKey, Base64.NO_WRAP)};
        } catch (Exception | Error ex) {
            Logger2.error("BaseChatActivity", "Exception!!!", ex);
            return null;
        }
    }

    /** The file path behind a picked file's uri: a file uri's own path, else the media store's. */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
