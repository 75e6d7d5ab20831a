/*
 * Lists chat rooms that a given user can be added to, and adds the user to the one chosen.
 * onCreate reads the userId, alreadyMemberRoomIds and roomId extras and picks the title; onStart
 * loads the room and builds a header followed by the current user's rooms in the same hotel that
 * the given user is not yet in. onValueChosen then seals the chosen room's stored private key to
 * the user's public key with libsodium, stores the membership row and offers to open the room.
 * onStart and onValueChosen share chatRoom, whose address2 serves as the hotel id for both the
 * listing and the insert.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.ChatEntry;
import chat.DataItem;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import dialogs.AlertDialogBuilder;
import logging.Logger2;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class ChatRoomsListActivity extends AGActionBarActivity implements ViewTextCallback {
    /**
     * Keyed by room id, plus one "header" entry; never cleared, so a repeated onStart overwrites
     * entries with the same key.
     */
    public Map<String, ChatStartActivity.ChatListItem> itemsById = new HashMap();
    public String userId;
    public String roomId;
    /**
     * Kept as a single string; a room is skipped when its id appears anywhere inside it.
     */
    public String alreadyMemberRoomIds;
    public DataItem chatRoom;

    /**
     * value is the chosen room id, used both as the key into the stored "cipherKeys" map and as
     * the roomId extra for the messages screen. Nothing happens unless view, value, userId and
     * alreadyMemberRoomIds are all non-null, which is the add-user mode set up in onCreate.
     */
    @Override
    public void onValueChosen(View view, String value) {
        if (view != null && value != null && this.userId != null && this.alreadyMemberRoomIds != null) {
            try {
                ChatDB chatDb = ChatDB.getInstance();
                String userId = this.userId;
                Map<String, String> privateKeysMap = AppPreferences.instance.getJsonMap("cipherKeys");
                // The target user's description field holds their public key in Base64.
                String theirPublicKeyBase64 = chatDb.getChatUserById(userId).description;
                byte[] theirPublicKeyBytes = Base64.decode(theirPublicKeyBase64, 2);
                String privateKeyBase64 = privateKeysMap.get(value);
                byte[] privateKeyBytes = Base64.decode(privateKeyBase64, 2);
                // Sealed box adds an ephemeral public key and a MAC (48 bytes)
                byte[] encryptedPrivateKeyBytes = new byte[(48 + privateKeyBytes.length)];
                // cryptoBoxSeal fills the buffer; a false result fails assertTrue and throws
                // AssertionError, an Error, which is why the catch below also takes Error. For
                // example, a 32-byte key needs an 80-byte buffer.
                Assert.assertTrue(nativeBox.cryptoBoxSeal(encryptedPrivateKeyBytes, privateKeyBytes, privateKeyBytes.length, theirPublicKeyBytes));
                String encryptedPrivateKeyBase64 = Base64.encodeToString(encryptedPrivateKeyBytes, 2);
                // The row joins the chosen room and the user, with the hotel id, the current time,
                // a "false" flag and the sealed key in Base64.
                chatDb.insertChatRoomUserIfNotExist(value, userId, this.chatRoom.address2, System.currentTimeMillis(), "false", encryptedPrivateKeyBase64);
                // The first listener only closes this screen; the second opens
                // CustomHolderMessagesActivity for the chosen room and, via finally, closes this
                // screen even if starting it throws.
                AlertDialogBuilder.Holder.AlertDialogFactory.createDialogFromFourResIds(
                        this, 
                        R.string.chat_user_added, 
                        R.string.chat_go_to_this_room, 
                        R.string.answer_no, 
                        R.string.answer_yes, 
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChatRoomsListActivity.this.finish();
                            }
                        }, 
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Activity activity = ChatRoomsListActivity.this;
                                    Intent intent = new Intent(activity, CustomHolderMessagesActivity.class);
                                    intent.putExtra("roomId", value);
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    Logger2.error("ChatRoomsListActivity", "Exception!!!", e);
                                } finally {
                                    ChatRoomsListActivity.this.finish();
                                }
                            }
                        }
                ).show();
            } catch (Exception | Error e) {
                showToast(getResources().getString(R.string.something_went_wrong));
                Logger2.error("ChatRoomsListActivity", "Exception!!!", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records ChatStartActivity's page id, not this activity's, as the last page whenever this
        // screen is destroyed.
        AppPreferences.instance.setLastPageIdValue("class:.chat.ChatStartActivity");
    }

    @Override
    public void onStart() {
        super.onStart();
        ChatDB chatDB = ChatDB.getInstance();
        // chatRoom is reloaded on each start when a roomId was passed; otherwise it keeps its
        // previous value.
        if (this.roomId != null) {
            this.chatRoom = chatDB.getChatRoomById(this.roomId);
        }
        ArrayList<ChatStartActivity.ChatListItem> items = new ArrayList();
        ChatStartActivity.ChatListItem header = new ChatStartActivity.ChatListItem();
        // The header is always the first item, even when no rooms match.
        header.viewType = 1;
        this.itemsById.put("header", header);
        items.add(header);
        // Rooms are listed only in add-user mode; otherwise the list holds just the header.
        if (!(this.userId == null || this.alreadyMemberRoomIds == null)) {
            // Only rooms in chatRoom's hotel owned by the user fetched with a null id are
            // considered.
            ChatEntry owner = chatDB.getChatUserById(null);
            for (DataItem chatRoomItem : chatDB.getChatRoomsByHotelIdAndOwnerId(this.chatRoom.address2, owner.id)) {
                if (!this.alreadyMemberRoomIds.contains(chatRoomItem.id)) {
                    ChatStartActivity.ChatListItem item = new ChatStartActivity.ChatListItem();
                    item.partnerId = chatRoomItem.id;
                    item.partnerName = chatDB.calculateChatName(item.partnerId);
                    // Every listed room gets the same subtitle, the name of chatRoom's hotel.
                    item.subtitle = chatDB.getChatHotelById(this.chatRoom.address2).name;
                    this.itemsById.put(chatRoomItem.id, item);
                    items.add(item);
                }
            }
        }
        // Passes this activity, which is also the ViewTextCallback, to the adapter shared with
        // ChatStartActivity.
        ChatStartActivity.ChatPartnersAdapter adapter = new ChatStartActivity.ChatPartnersAdapter(this, items, R.layout.item_self_protection, screenSizeClass, 40f, 5f);
        // A one-column grid, which lays the items out as a single vertical list.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setSmoothScrollbarEnabled(false);
        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerView);
        list.setNestedScrollingEnabled(false);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_chat_start);
        toolbarEnabled = false;
        // Set only if not already set; onValueChosen needs it for sealing.
        if (nativeBox == null) {
            nativeBox = AGApplication.lazySodium;
        }
        ((CardView) findViewById(R.id.profileCV)).setVisibility(View.GONE);
        String title = getResources().getString(R.string.chat_all_rooms);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.userId = extras.getString("userId", null);
            this.alreadyMemberRoomIds = extras.getString("chatRoomsIdsWhereThisUserIsAlreadyMember", null);
            // The userName extra is read but its value is not kept.
            extras.getString("userName", "");
            if (!(this.userId == null || this.alreadyMemberRoomIds == null)) {
                title = getResources().getString(R.string.chat_add_user_to_room);
            }
            // Read in either mode; onStart uses it to load chatRoom.
            this.roomId = extras.getString("roomId", null);
        }
        setupToolbar(title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with the move-back pair.
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    /**
     * Click handler from the shared layout; it does nothing on this screen.
     */
    public void openMyProfile(View view) {
    }
}
