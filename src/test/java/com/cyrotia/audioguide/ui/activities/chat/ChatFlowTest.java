/*
 * Drives the chat end to end under Robolectric against the local backend that Backend.start runs.
 * Before each test the setup makes a fresh install: it resets the ChatDB singleton, deletes the
 * chat database and files, and clears the stored chat keys. It then registers a new anonymous
 * guest, joins it to hotel HOTEL and runs one fetch sync and one send sync. Tests drive activities
 * directly, calling click, result and recorder methods, and idle the main looper so background
 * results land. The media test reruns the setup partway through, so the same JVM then acts as a
 * second user whose local chat data starts empty.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.data.sqllite.ChatDBHelper;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.testing.Backend;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVideoMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVoiceMessageViewHolder;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.prefs.AppPreferences;
import chat.ChatMessageData;
import chat.Constants;

/** Chat: the hotel partners and their room listed after sync; a text, a picture, a voice and a video message sent in a room reach a second user, media sealed to the room key. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h2000dp")   // every row of a room laid out
public class ChatFlowTest {
    /**
     * The hotel the guest joins in setup. The start test expects it both as a partner id and as
     * the room id that the partner's click opens.
     */
    static final String HOTEL = "5f0000000000000000h0a001";

    /**
     * Posts a JSON body to the chat REST base and returns the whole reply body. A non-null token
     * is sent as a Bearer header; registration passes null and sends none. An error status makes
     * getInputStream throw, which fails the calling test.
     */
    static String post(String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://chat.example/rest/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes("UTF-8")); }
        // The \A delimiter matches only at the start of input, so next() returns the entire stream
        // as one token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** A new install (no chat database, keys or files) whose user entered the chat hotel; its token is the app's. */
    @Before
    public void installOfChatHotelGuest() throws Exception {
        // Clears ChatDB's static instance field by reflection before its database file is deleted,
        // so that field holds nothing left over from the previous install.
        Field db = ChatDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        new File(ChatDBHelper.DATABASE_FULL_NAME).delete();
        FileUtils.deleteDirectory(new File(Constants.CHAT_DIR));
        // commit() writes synchronously, so the profile id, private key and cipher keys are
        // already gone when the sync tasks below run.
        AppPreferences.instance.preferences.edit().remove("chat_profile_id").remove("chat_my_private_key").remove("cipherKeys").commit();
        Backend.start();
        // System.nanoTime makes each device code unique, so each run registers a new anonymous
        // user, including the second run inside the media test.
        String reply = post("auth/registerAnonym", "{\"deviceCode\":\"chat" + System.nanoTime() + "\"}", null);
        // Pulls the token value out of the reply. (?s) lets .* span newlines. For example, a reply
        // containing "token": "abc" yields abc.
        String token = reply.replaceAll("(?s).*\"token\": *\"([^\"]+)\".*", "$1");
        // Validating the hotel id with its password is what joins this user to the hotel whose
        // chat the tests use.
        post("qrresolver/validateWithConfirmation", "{\"hotelId\":\"" + HOTEL + "\",\"hotelPassword\":\"012\"}", token);
        HotelInfoPreferences.storeToken(token);
        AppPreferences.instance.setChatLastDate(0L);
        AppPreferences.instance.setDestinationId("city1");   // as after a city load
        java.lang.reflect.Constructor<?> empty = AppDataContainer.class.getConstructors()[0];
        // Every constructor parameter is passed null, and the result is set as the current
        // destination.
        AppData.getInstance().setDestinationAndSetFields((AppDataContainer) empty.newInstance(new Object[empty.getParameterCount()]));
        new ChatSync.FetchMessagesTask().call();   // an earlier sync posts this device's public key
        new ChatSync.SendMessagesTask(null).call();
    }

    @Test
    public void partnersWithChatAreListedAfterSync() throws Exception {
        ChatStartActivity a = Robolectric.buildActivity(ChatStartActivity.class).setup().get();
        // Polls up to 100 times at 100 ms each, about 10 seconds, for the adapter. Idling the main
        // looper each round delivers whatever the background load posted.
        for (int i = 0; i < 100 && a.adapter == null; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(a.adapter.items.stream().anyMatch(it -> HOTEL.equals(it.partnerId)));
        a.recyclerView.findViewWithTag(HOTEL).performClick();   // the partner's rooms: its only room opens at once
        // The rooms screen is built from the intent that the partner click started. Its own setup
        // then starts the room activity, which is read next.
        ChatStartActivity rooms = Robolectric.buildActivity(ChatStartActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(HOTEL, shadowOf(rooms).getNextStartedActivity().getStringExtra("roomId"));
        a.findViewById(R.id.profileCV).performClick();   // the own profile card
        assertEquals(ChatUserProfileActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Up to 200 rounds of 100 ms, about 20 seconds, each idling the main looper. The final
     * assertTrue fails the test when the condition never held.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Opens the message screen for one room through a full create, start and resume.
     */
    static CustomHolderMessagesActivity room(String id) {
        return Robolectric.buildActivity(CustomHolderMessagesActivity.class, new Intent().putExtra("roomId", id)).setup().get();
    }

    @Test
    public void textPictureVoiceAndVideoSentReachSecondUserSealed() throws Exception {
        new ChatSync.FetchMessagesTask().call();
        ChatDB db = ChatDB.getInstance();
        // The first general room that the fetch just stored.
        String roomId = db.getGeneralRooms().get(0).id;
        CustomHolderMessagesActivity chat = room(roomId);
        // Counts taken before sending: shown is the adapter's row count and stored is the database
        // count. They are checked separately later.
        int shown = chat.messagesAdapter.getItemCount(), stored = db.getNbrOfMessagesInRoom(roomId);
        ImageButton send = chat.findViewById(R.id.messageSendButton);
        // With an empty input, the send button starts disabled.
        assertFalse(send.isEnabled());
        // The nanoTime suffix makes the text unique, so the second user's lookup can only match
        // this run's message.
        String text = "Hello " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.messageInput)).setText(text);
        assertTrue(send.performClick());
        // The text row appears in the adapter at once, before any sync.
        assertEquals(shown + 1, chat.messagesAdapter.getItemCount());
        // a picked picture and a recorded voice message
        File picture = new File(Constants.CHAT_DIR, "pick.png");
        try (FileOutputStream o = new FileOutputStream(picture)) {
            // A 40×30 PNG written into the chat directory serves as the picked picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // Delivered as the activity result for request code 3, which is how this test hands the
        // screen a picture.
        chat.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        chat.showRecorder();
        // The recorder's target file is filled before stop is clicked, so the stop has file
        // content to send.
        FileUtils.writeStringToFile(new File(chat.audioRecorder.filePath), "voice", "UTF-8");
        chat.findViewById(R.id.recordStopImage).performClick();
        File video = new File(Constants.CHAT_DIR, "pick.mp4");   // and a picked video
        FileUtils.writeStringToFile(video, "video " + System.nanoTime(), "UTF-8");
        chat.onActivityResult(8, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // Four new stored messages (text, picture, voice and video) plus an empty unsent queue
        // mean every message was uploaded.
        waitFor(() -> db.getNbrOfMessagesInRoom(roomId) == stored + 4 && db.getChatEntriesNotSent(true).isEmpty());
        Map<String, byte[]> media = new HashMap<>();
        for (Message m : db.getMessagesByRoomId(roomId, 20, 0, 0)) {
            // Takes the message's file path, checking the image first, then voice, then video. A
            // text message leaves it null.
            String file = m.getImageUrl() != null ? m.getImageUrl() : m.getVoiceUrl() != null ? m.getVoiceUrl() : m.getVideoUrl();
            // Keeps only this user's media, keyed by local path. The bytes are read now because
            // the second install deletes the chat directory.
            if (file != null && m.getUser().getId().equals(chat.chatUser.id)) media.put(file, FileUtils.readFileToByteArray(new File(file)));
        }
        // Exactly three paths: picture, voice and video.
        assertEquals(3, media.size());

        // The rerun setup wipes the database and chat directory, so any file found below must have
        // come back from the server.
        installOfChatHotelGuest();   // a second user, on another device
        new ChatSync.FetchMessagesTask().call();   // now with the room key sealed to this user's key
        assertTrue(ChatDB.getInstance().getMessagesByRoomId(roomId, 20, 0, 0).stream().anyMatch(m -> text.equals(m.getText())));
        CustomHolderMessagesActivity other = room(roomId);
        for (int i = 0; i < other.messagesList.getChildCount(); i++) {   // each voice and video row's download dialog, answered yes
            RecyclerView.ViewHolder row = other.messagesList.getChildViewHolder(other.messagesList.getChildAt(i));
            if (row instanceof CustomIncomingVoiceMessageViewHolder || row instanceof CustomIncomingVideoMessageViewHolder) {
                other.lastClickTime = 0;   // no click flood
                row.itemView.findViewById(R.id.bubble).performClick();
                // The dialog's button is clicked to answer it, which starts the row's download.
                ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negativeButton).performClick();
            }
        }
        // Each sent path must reappear with byte-identical content, which shows the downloaded
        // media was restored to what the first user sent.
        for (Map.Entry<String, byte[]> e : media.entrySet()) {   // the picture opens as its row shows
            waitFor(() -> new File(e.getKey()).exists());
            assertArrayEquals(e.getValue(), FileUtils.readFileToByteArray(new File(e.getKey())));
        }
        Set<String> opened = new HashSet<>();   // the video opens in the player
        // Drains started activities and records each one's videoUrl until one of them is a video
        // path the first user sent.
        waitFor(() -> {
            Intent open = shadowOf(other).getNextStartedActivity();
            if (open != null) opened.add(open.getStringExtra("videoUrl"));
            return opened.stream().anyMatch(media::containsKey);
        });
    }

    /**
     * Builds an unsent message in the field layout buildRequestJson reads: the id in text, the
     * room id in remoteId, the type in mimeType and the content in fileName.
     */
    static ChatMessageData unsent(String id, String roomId, String type, String content) {
        ChatMessageData m = new ChatMessageData();
        m.setText(id);
        m.setRemoteId(roomId);
        m.setMimeType(type);
        m.setFileName(content);
        return m;
    }

    /** A text waiting in a room whose key is not known yet is left out; the picture beside it is still sent. */
    @Test
    public void textInARoomWithoutKeyLeavesTheRequestWellFormed() throws Exception {
        String roomId = ChatDB.getInstance().getGeneralRooms().get(0).id;
        String body = ChatSync.SendMessagesTask.buildRequestJson(Arrays.asList(
                unsent("m-keyless", "room-not-synced-yet", "TEXT", "Hello"),   // no room row, so no public key
                unsent("m-picture", roomId, "IMAGE", "pick.png")), new AtomicBoolean());
        JSONArray messages = new JSONObject(body).getJSONArray("messages");
        // The keyless text is dropped from the array altogether rather than appearing as an empty
        // or null entry, so only the picture remains.
        assertEquals(1, messages.length());
        assertEquals("m-picture", messages.getJSONObject(0).getString("id"));
    }
}
