package com.cyrotia.audioguide.ui.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import app.prefs.AppPreferences;
import chat.DataItem;

/** Chat: the hotel partners listed after sync, and a message typed in a room. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatFlowTest {
    static final String HOTEL = "5f0000000000000000h0a001";

    static String post(String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://chat.example/rest/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes("UTF-8")); }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** A new device's user who entered the chat hotel; its token is the app's. */
    @Before
    public void guestOfChatHotel() throws Exception {
        Backend.start();
        String reply = post("auth/registerAnonym", "{\"deviceCode\":\"chat" + System.nanoTime() + "\"}", null);
        String token = reply.replaceAll("(?s).*\"token\": *\"([^\"]+)\".*", "$1");
        post("qrresolver/validateWithConfirmation", "{\"hotelId\":\"" + HOTEL + "\",\"hotelPassword\":\"012\"}", token);
        HotelInfoPreferences.storeToken(token);
        AppPreferences.instance.setChatLastDate(0L);
        AppPreferences.instance.setDestinationId("city1");   // as after a city load
        java.lang.reflect.Constructor<?> empty = AppDataContainer.class.getConstructors()[0];
        AppData.getInstance().setDestinationAndSetFields((AppDataContainer) empty.newInstance(new Object[empty.getParameterCount()]));
        new ChatSync.FetchMessagesTask().call();   // an earlier sync posts this device's public key
        new ChatSync.SendMessagesTask(null).call();
    }

    @Test
    public void partnersWithChatAreListedAfterSync() throws Exception {
        ChatStartActivity a = Robolectric.buildActivity(ChatStartActivity.class).setup().get();
        for (int i = 0; i < 100 && a.adapter == null; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(a.adapter.items.stream().anyMatch(it -> HOTEL.equals(it.partnerId)));
    }

    @Test
    public void emptyMessageIsNotSentAndTextAppearsInRoom() throws Exception {
        new ChatSync.FetchMessagesTask().call();
        ChatDB db = ChatDB.getInstance();
        DataItem room = db.getGeneralRooms().get(0);
        CustomHolderMessagesActivity chat = Robolectric.buildActivity(CustomHolderMessagesActivity.class,
                new Intent().putExtra("roomId", room.id)).setup().get();
        int shown = chat.messagesAdapter.getItemCount();
        ImageButton send = chat.findViewById(R.id.messageSendButton);
        assertFalse(send.isEnabled());
        ((EditText) chat.findViewById(R.id.messageInput)).setText("Hello");
        assertTrue(send.performClick());
        assertEquals(shown + 1, chat.messagesAdapter.getItemCount());
        assertEquals(shown + 1, db.getNbrOfMessagesInRoom(room.id));
    }
}
