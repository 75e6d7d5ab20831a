/*
 * Shows one chat user's profile and the chat rooms that user belongs to. The local user's own
 * profile is editable and is saved to both ChatDB and HotelInfoPreferences; another user's profile
 * is read-only apart from a custom name. onCreate resolves the user and the optional room from the
 * intent extras and keeps a copy of the original field values, which save later compares against.
 * Each onStart rebuilds the room cards and joinedRoomIds, and showMenu reads joinedRoomIds to
 * decide whether to offer adding the user to another room. A profile photo is taken through the
 * camera chain startPhoto, then onRequestPermissionsResult, then launchCamera, then
 * onActivityResult.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import chat.ChatEntry;
import chat.BaseChatActivity;
import chat.DataItem;
import chat.IdentifiedItem;
import chat.UiTaskRunnable;
import logging.Logger2;
import app.filter.HotelPopupMenu;
import app.filter.MenuItem2;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.media.GeneralUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

/**
 * Implements OnClickListener so the room cards built in onStart can open their room when tapped.
 */
public class ChatUserProfileActivity extends AGActionBarActivity implements View.OnClickListener {
    private static final String TAG = "ChatUserProfileActivity";
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * The local user, looked up with a null id. Its id is compared with chatUser.id to pick the
     * room-list branch in onStart and to gate the add-to-room option in showMenu.
     */
    public ChatEntry myUser;
    public ImageView photoView;
    /**
     * The profile being shown. If the lookup in onCreate returns null, the activity finishes.
     */
    public ChatEntry chatUser;
    /**
     * Set only when a "chatRoomId" extra is present. Its address2 is passed to ChatDB as the hotel
     * id for room queries.
     */
    public DataItem chatRoom;
    public ChatDB chatDb;
    /**
     * Ids of the listed rooms, each followed by a comma, for example "r1,r2,". onStart rebuilds
     * it; showMenu matches against it with contains, and it is passed on to ChatRoomsListActivity.
     */
    public String joinedRoomIds;
    public EditText firstNameEdit, lastNameEdit, profileNameEdit, companyNameEdit, customNameEdit;
    public TextView profileNameView, membersGroupsView;
    public HotelPopupMenu popupMenu;
    public Activity hostActivity;
    public ImageButton recycleBinButton;
    /**
     * Values copied in onCreate; save writes a field only when its edited text differs from these,
     * or from the stored preference.
     */
    public String originalFirstName, originalLastName, originalNickname, originalCompanyName, originalCustomName;
    /**
     * Comes from the "hotelIdExtras" extra and may be null. When it is null, onStart lists the own
     * user's rooms across all allowed hotels.
     */
    public String hotelId;
    public boolean loadingInProgress;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_user_profile);
        // Kept so the anonymous menu listener in showMenu has a Context for its intents.
        hostActivity = this;
        photoView = (ImageView) findViewById(R.id.photo);
        recycleBinButton = (ImageButton) findViewById(R.id.recycle_bin);
        membersGroupsView = (TextView)findViewById(R.id.text_members_groups);
        // The recycle bin stays hidden until onActivityResult shows a freshly taken photo.
        if(recycleBinButton != null){
            recycleBinButton.setVisibility(View.GONE);
        }

        firstNameEdit = (EditText)findViewById(R.id.HotelInfoFirstNameEditText);
        lastNameEdit = (EditText)findViewById(R.id.HotelInfoLastNameEditText);
        profileNameEdit = (EditText)findViewById(R.id.HotelInfoProfileNameEditText);
        companyNameEdit = (EditText) findViewById(R.id.HotelInfoCompanyNameEditText);
        profileNameView = (TextView) findViewById(R.id.profileNameTV);
        customNameEdit = (EditText)findViewById(R.id.custom_name);
        LinearLayout customNameLayout = (LinearLayout) findViewById(R.id.custom_name_LL);

        chatDb = ChatDB.getInstance();
        // A null-id lookup is also what the no-chatUserId branch below treats as the own profile.
        myUser = chatDb.getChatUserById(null);
        joinedRoomIds = "";

        // If an extra is missing, its local variable or hotelId stays null.
        Bundle extras = getIntent().getExtras();
        String chatUserId = null, roomId = null;
        if(extras != null){
            chatUserId = extras.getString("chatUserId", null);
            roomId = extras.getString("chatRoomId", null);
            hotelId = extras.getString("hotelIdExtras", null);
        }

        // Without a room id, chatRoom stays null and onStart uses only the own-user branches.
        if(roomId != null){
            chatRoom = chatDb.getChatRoomById(roomId);
        }

        loadingInProgress = false;
        // The custom-name row is hidden by default; only the other-user branch below shows it.
        customNameLayout.setVisibility(View.GONE);

        // Becomes false only when a looked-up user's title is not "true". A failed lookup leaves
        // it true, but the activity finishes before it is read.
        boolean isMyProfile = true;
        if(chatUserId == null) {
            chatUser = chatDb.getChatUserById(null);
            setupToolbar(getResources().getString(R.string.chat_my_profile));
        } else {
            chatUser = chatDb.getChatUserById(chatUserId);
            if(chatUser != null) {
                // A title of "true" is handled as the own profile. Any other value shows the
                // custom-name row, prefilled from slug, and locks the nickname field.
                if (!chatUser.title.equals("true")) {
                    customNameLayout.setVisibility(View.VISIBLE);
                    profileNameEdit.setEnabled(false);
                    profileNameEdit.setAlpha(0.7f);
                    ImageView profileImageView = (ImageView) findViewById(R.id.HotelInfoProfileNameIV);
                    if (profileImageView != null) profileImageView.setBackground(null);
                    customNameEdit.setText(chatUser.slug);
                    originalCustomName = chatUser.slug;
                    setupToolbar(getResources().getString(R.string.chat_user_profile));
                    isMyProfile = false;
                } else {
                    setupToolbar(getResources().getString(R.string.chat_my_profile));
                }
            }
        }

        // Covers a null result from either lookup. The return stops the code below from reading
        // fields of a null chatUser.
        if(chatUser == null){
            finish();
            showToast(getResources().getString(R.string.object_not_found));
            return;
        }

        // The own profile fills its fields from HotelInfoPreferences rather than from chatUser.
        // The menu button is hidden because the menu only offers actions toward another user.
        if(isMyProfile) {
            profileNameEdit.setText(HotelInfoPreferences.getProfileName());
            firstNameEdit.setText(HotelInfoPreferences.getFirstName());
            lastNameEdit.setText(HotelInfoPreferences.getLastName());
            companyNameEdit.setText(HotelInfoPreferences.getCompanyName());

            ImageView menuButton = (ImageView) findViewById(R.id.menuButton);
            if(menuButton != null) menuButton.setVisibility(View.GONE);
        } else {
            // For another user, tag, icon, slug2 and tag2 fill the nickname, first, last and
            // company fields. Every field is disabled, but only a field that received a value is
            // dimmed to 0.7 alpha.
            if(chatUser.tag != null){
                profileNameEdit.setText(chatUser.tag);
            }
            profileNameEdit.setEnabled(false);

            if(chatUser.icon != null){
                firstNameEdit.setText(chatUser.icon);
                firstNameEdit.setAlpha(0.7f);
            }
            firstNameEdit.setEnabled(false);
            ImageView firstNameImageView = (ImageView) findViewById(R.id.firstNameIV);
            if (firstNameImageView != null)firstNameImageView.setBackground(null);

            if(chatUser.slug2 != null){
                lastNameEdit.setText(chatUser.slug2);
                lastNameEdit.setAlpha(0.7f);
            }
            lastNameEdit.setEnabled(false);
            ImageView lastNameImageView = (ImageView) findViewById(R.id.lastNameIV);
            if (lastNameImageView != null)lastNameImageView.setBackground(null);

            if(chatUser.tag2 != null){
                companyNameEdit.setText(chatUser.tag2);
                companyNameEdit.setAlpha(0.7f);
            }
            companyNameEdit.setEnabled(false);
            ImageView companyNameImageView = (ImageView) findViewById(R.id.companyNameIV);
            if (companyNameImageView != null)companyNameImageView.setBackground(null);

            if(profileNameView != null) profileNameView.setText(getResources().getString(R.string.chat_user_name_2));
        }

        // The copies come from chatUser even for the own profile, whose fields were filled from
        // preferences. save therefore also compares the first, last and company fields against the
        // stored preferences.
        originalNickname = chatUser.tag;
        originalFirstName = chatUser.icon;
        originalLastName = chatUser.slug2;
        originalCompanyName = chatUser.tag2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records this page in AppPreferences as the last page shown.
        AppPreferences.instance.setLastPageIdValue("class:.chat.ChatUserProfileActivity");
    }

    @Override
    public void onStart(){
        super.onStart();
        // Hidden here and made visible again only once at least one room card is added below.
        if(membersGroupsView != null){
            membersGroupsView.setVisibility(View.GONE);
        }
        // Maps a room id to its stored key, read from preferences as JSON. Rooms without an entry
        // are skipped in every branch.
        Map<String, String> cipherKeys = AppPreferences.instance.getJsonMap("cipherKeys");
        // Cleared together with the removeAllViews calls, so repeated starts don't duplicate ids
        // or cards.
        joinedRoomIds = "";

        // Chooses the rooms to list. With a room that has a hotel id, it lists chatUser's rooms in
        // that hotel. Otherwise, for the own profile, it lists rooms in every allowed hotel when
        // hotelId is null, or only in hotelId. Another user with no room gets an empty list.
        if (chatRoom != null && chatRoom.address2 != null) {
            try {
                LinearLayout myUserChatsLL = (LinearLayout) findViewById(R.id.chats_LL);
                myUserChatsLL.removeAllViews();
                int spaceSize = getResources().getDimensionPixelSize(R.dimen.partners_list);
                LayoutInflater inflater = getLayoutInflater();
                ArrayList<DataItem> chatRooms = chatDb.getChatRoomsByMemberId(chatUser.id, chatRoom.address2);
                for (DataItem room : chatRooms) {
                    // Rooms whose name is "true", or whose extra is null, are not listed. Rooms
                    // created in showMenu set name to "false" and extra to a key.
                    if(room.name.equals("true") || room.extra == null) continue;
                    if(cipherKeys.get(room.id) == null) continue;
                    // Each card is tagged with its room id for onClick and is followed by a spacer
                    // whose height comes from R.dimen.partners_list.
                    View cell = inflater.inflate(R.layout.item_self_protection, null);
                    CardView card = (CardView) cell.findViewById(R.id.cell);
                    card.setTag(room.id);
                    TextView chatNickName = (TextView) cell.findViewById(R.id.itemTitle);
                    TextView hotelName = (TextView) cell.findViewById(R.id.itemDescription);
                    String name = chatDb.calculateChatName(room.id);
                    chatNickName.setText(name);
                    // Every card in this branch shows the name of the same hotel,
                    // chatRoom.address2.
                    hotelName.setText(chatDb.getChatHotelById(chatRoom.address2).name);
                    cell.setOnClickListener(this);
                    myUserChatsLL.addView(cell);
                    LinearLayout space = new LinearLayout(ChatUserProfileActivity.this);
                    space.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceSize);
                    space.setLayoutParams(params);
                    myUserChatsLL.addView(space);
                    // After rooms "r1" and "r2" this gives "r1,r2,".
                    joinedRoomIds += room.id + ",";
                    if (membersGroupsView != null) membersGroupsView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e){
                Logger2.error(TAG, "Exception!!!", e);
            }
        } else if (myUser.id.equals(chatUser.id)) {
            // Each allowed hotel is queried on its own, and its name labels that hotel's cards.
            if (hotelId == null) {
                LinearLayout myUserChatsLL = (LinearLayout) findViewById(R.id.chats_LL);
                myUserChatsLL.removeAllViews();
                int spaceSize = getResources().getDimensionPixelSize(R.dimen.partners_list);
                LayoutInflater inflater = getLayoutInflater();
                java.util.ArrayList<IdentifiedItem> hotels = chatDb.getAllAllowedHotels();
                for (IdentifiedItem hotel : hotels) {
                    ArrayList<DataItem> chatRooms = chatDb.getChatRoomsByMemberId(chatUser.id, hotel.id);
                    for (DataItem room : chatRooms) {
                        if(room.name.equals("true") || room.extra == null) continue;
                        if(cipherKeys.get(room.id) == null) continue;
                        View cell = inflater.inflate(R.layout.item_self_protection, null);
                        CardView card = (CardView) cell.findViewById(R.id.cell);
                        card.setTag(room.id);
                        TextView chatNickName = (TextView) cell.findViewById(R.id.itemTitle);
                        TextView hotelName = (TextView) cell.findViewById(R.id.itemDescription);
                        String name = chatDb.calculateChatName(room.id);
                        chatNickName.setText(name);
                        hotelName.setText(hotel.name);
                        cell.setOnClickListener(this);
                        myUserChatsLL.addView(cell);
                        LinearLayout space = new LinearLayout(ChatUserProfileActivity.this);
                        space.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceSize);
                        space.setLayoutParams(params);
                        myUserChatsLL.addView(space);
                        joinedRoomIds = joinedRoomIds + room.id + ",";
                        if (membersGroupsView != null)
                            membersGroupsView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Limited to the single hotel passed in the extras; its name labels every card.
                try {
                    LinearLayout myUserChatsLL = (LinearLayout) findViewById(R.id.chats_LL);
                    myUserChatsLL.removeAllViews();
                    int spaceSize = getResources().getDimensionPixelSize(R.dimen.partners_list);
                    LayoutInflater inflater = getLayoutInflater();
                    ArrayList<DataItem> chatRooms = chatDb.getChatRoomsByMemberId(chatUser.id, hotelId);
                    for (DataItem room : chatRooms) {
                        if(room.name.equals("true") || room.extra == null) continue;
                        if(cipherKeys.get(room.id) == null) continue;
                        View cell = inflater.inflate(R.layout.item_self_protection, null);
                        CardView card = (CardView) cell.findViewById(R.id.cell);
                        card.setTag(room.id);
                        TextView chatNickName = (TextView) cell.findViewById(R.id.itemTitle);
                        TextView hotelName = (TextView) cell.findViewById(R.id.itemDescription);
                        String name = chatDb.calculateChatName(room.id);
                        chatNickName.setText(name);
                        hotelName.setText(chatDb.getChatHotelById(hotelId).name);
                        cell.setOnClickListener(this);
                        myUserChatsLL.addView(cell);
                        LinearLayout space = new LinearLayout(ChatUserProfileActivity.this);
                        space.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceSize);
                        space.setLayoutParams(params);
                        myUserChatsLL.addView(space);
                        joinedRoomIds = joinedRoomIds + room.id + ",";
                        if (membersGroupsView != null)
                            membersGroupsView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e){
                    Logger2.error(TAG, "Exception!!!", e);
                }
            }
        }
    }

    /**
     * Which fields are saved depends on the same title test as onCreate. Any exception shows a
     * toast and keeps the screen open; only a full pass reaches onBackPressed.
     */
    public void save(View view){
        try{
            if(chatUser.title.equals("true")){
                boolean changeData = false;
                // Text is trimmed before comparing and storing, so "Ann " and "Ann" count as
                // equal.
                String newData = profileNameEdit.getText().toString().trim();
                // The nickname is compared only with its original. The preference is rewritten
                // only when it differs from the new value.
                if(originalNickname == null || !originalNickname.equals(newData)){
                    chatUser.tag = newData;
                    changeData = true;
                    chatDb.changeUserNickname(chatUser.id, newData);

                    if(!HotelInfoPreferences.getProfileName().equals(newData)){
                        HotelInfoPreferences.storeProfileName(newData);
                    }
                }

                newData = firstNameEdit.getText().toString().trim();
                // This field is written when its text differs from the original or from the stored
                // preference. Example: original "Ann", preference "" and text "Ann" still writes
                // "Ann" to both ChatDB and the preference.
                if(originalFirstName == null || !originalFirstName.equals(newData) || !HotelInfoPreferences.getFirstName().equals(newData)){
                    chatUser.icon = newData;
                    changeData = true;
                    chatDb.changeUserFirstname(chatUser.id, newData, "false");

                    HotelInfoPreferences.storeFirstName(newData);
                }

                newData = lastNameEdit.getText().toString().trim();
                // Same rule as the first name: a mismatch with either the original or the
                // preference triggers both writes.
                if(originalLastName == null || !originalLastName.equals(newData) || !HotelInfoPreferences.getLastName().equals(newData)){
                    chatUser.slug2 = newData;
                    changeData = true;
                    chatDb.changeUserLastname(chatUser.id, newData, "false");

                    HotelInfoPreferences.storeLastName(newData);
                }

                newData = companyNameEdit.getText().toString().trim();
                // Same rule again, applied to the company field and tag2.
                if(originalCompanyName == null || !originalCompanyName.equals(newData) || !HotelInfoPreferences.getCompanyName().equals(newData)){
                    chatUser.tag2 = newData;
                    changeData = true;
                    chatDb.changeUserCompany(chatUser.id, newData, "false");

                    HotelInfoPreferences.storeCompanyName(newData);
                }

                // The worker task runs only when a field changed and AppState reports a mobile
                // data connection.
                if(changeData && AppState.isMobileDataConnected()){
                    runOnWorkerThread();
                }
            } else {
                // For another user only the custom name is saved, into slug and through ChatDB; no
                // worker task is started.
                String data = customNameEdit.getText().toString().trim();
                if(originalCustomName == null || !originalCustomName.equals(data)){
                    chatUser.slug = data;
                    chatDb.changeUserCustomNickname(chatUser.id, data);
                }
            }
            onBackPressed();
        } catch (Exception e){
            Logger2.error(TAG, "Exception!!!", e);
            showToast(getResources().getString(R.string.something_went_wrong));
        }
    }

    /**
     * Shows a popup with a direct-message item and, when otherOptions is set, an add-to-room item.
     * Any exception is logged and shown as a toast.
     */
    public void showMenu(View button) {
        try{
            ImageView menuButton = (ImageView) findViewById(R.id.menuButton);
            if (menuButton != null) {
                menuButton.setImageResource(R.drawable.menu_close_icon);
            }
            menuButton.invalidate();
            boolean otherOptions = false;
            if(!myUser.id.equals(chatUser.id) && chatRoom != null) {
                ArrayList<DataItem> chatRooms = chatDb.getChatRoomsByHotelIdAndOwnerId(chatRoom.address2, myUser.id);
                if (!chatRooms.isEmpty()) {
                    for (DataItem room : chatRooms) {
                        if (joinedRoomIds.contains(room.id)) continue;
                        otherOptions = true;
                        break;
                    }
                }
            }
            popupMenu = new HotelPopupMenu(this, screenSizeClass, true, R.layout.layout_toolbar_grey_popup_menu, menuButton);
            // Grows with the screen size class; class 2 gives 50 + 20 = 70.
            int iconSize = 50 + screenSizeClass * 10;
            popupMenu.addStringItem(0, R.string.chat_send_direct, R.drawable.add_to_chat, iconSize, iconSize, 0);
            if(otherOptions){
                popupMenu.addStringItem(1, R.string.chat_add_to_room, R.drawable.chat_2_128, iconSize, iconSize, 0);
            }

            popupMenu.itemClickListener = new HotelPopupMenu.ItemClickListener() {
                @Override
                public boolean onItemClick2(MenuItem2 menuItem, View view) {
                    // The ids match the first argument passed to addStringItem above: 0 for direct
                    // message and 1 for add to room.
                    switch (menuItem.itemId) {
                        case 0:
                            // Select the item
                            menuItem.backgroundRes = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();

                            String chatUserId = chatUser.id;
                            // Reuses an existing room between me and this user in hotelId; a new
                            // one is created only when none is found.
                            String commonRoomID = chatDb.getChatRoomIdWithMeAndOneMember(myUser.id, chatUserId, hotelId);

                            if (commonRoomID == null) {
                                DataItem roomEntry = null;
                                Map<String, String> cipherKeys = AppPreferences.instance.getJsonMap("cipherKeys");

                                try {
                                    // Two strings are expected. keys[0] goes into the room's
                                    // extra, and keys[1] goes to the insert and then into
                                    // cipherKeys.
                                    String[] keys = BaseChatActivity.generateKeyPair();

                                    if (keys != null && keys.length == 2) {
                                        long currentTime = System.currentTimeMillis();
                                        // The room id is a random UUID, then "_", then the current
                                        // time in milliseconds.
                                        String roomId = UUID.randomUUID().toString() + "_" + currentTime;
                                        HashSet<String> members = new HashSet<>();
                                        members.add(myUser.id);
                                        members.add(chatUserId);

                                        roomEntry = new DataItem();
                                        roomEntry.id = roomId;
                                        roomEntry.subtitle = "";
                                        roomEntry.name = "false";
                                        roomEntry.timestamp = currentTime;
                                        roomEntry.imageUrl = myUser.id;
                                        roomEntry.address2 = chatRoom.address2; // Hotel id
                                        roomEntry.description = "false";
                                        roomEntry.extra = keys[0];

                                        // The member set holds my id and the shown user's id.
                                        // Because it is a HashSet, the two ids collapse into one
                                        // if they are equal.
                                        long insertStatus = chatDb.insertChatRoomByMyOwn(roomEntry, members, keys[1]);

                                        // An insert status of 0 is treated as failure, and the
                                        // room is deleted.
                                        if (insertStatus == 0) {
                                            showToast(getResources().getString(R.string.something_went_wrong));
                                            chatDb.deleteRoom(roomEntry.id);
                                        } else {
                                            // The key is stored only after a successful insert.
                                            // Storing it under the room id lets onStart list the
                                            // new room, since rooms without a key are skipped
                                            // there.
                                            cipherKeys.put(roomId, keys[1]);
                                            AppPreferences.instance.putJsonMap(cipherKeys, "cipherKeys");

                                            Intent intent = new Intent(hostActivity, CustomHolderMessagesActivity.class);
                                            intent.putExtra("roomId", roomId);
                                            startActivity(intent);
                                        }
                                    } else {
                                        showToast(getString(R.string.error_try_again));
                                    }
                                } catch (Exception e) {
                                    showToast(getResources().getString(R.string.something_went_wrong));
                                    Logger2.error(TAG, "Exception!!!", e);
                                    // A non-null roomEntry means the failure came after the entry
                                    // was built, so its row is removed.
                                    if (roomEntry != null) {
                                        chatDb.deleteRoom(roomEntry.id);
                                    }
                                }
                            } else {
                                Intent intent = new Intent(hostActivity, CustomHolderMessagesActivity.class);
                                intent.putExtra("roomId", commonRoomID);
                                startActivity(intent);
                            }
                            break;
                        // Passes ChatRoomsListActivity the user id, the current room id, slug as
                        // the user name, and joinedRoomIds so rooms the user already belongs to
                        // can be told apart.
                        case 1: {
                            // Select the item
                            menuItem.backgroundRes = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            Intent intent = new Intent(hostActivity, ChatRoomsListActivity.class);
                            intent.putExtra("userId", chatUser.id);
                            intent.putExtra("roomId", chatRoom.id);
                            intent.putExtra("userName", chatUser.slug);
                            intent.putExtra("chatRoomsIdsWhereThisUserIsAlreadyMember", joinedRoomIds);
                            startActivity(intent);
                            break;
                        }
                    }
                    // Returns true for every item, including ids not handled above.
                    return true;
                }
            };

            // The popup is centred on the button, using the current orientation and the screen
            // size class.
            popupMenu.showCentered(button, screenSizeClass, getResources().getConfiguration().orientation, R.color.color_white_true);
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
            showToast(getResources().getString(R.string.something_went_wrong));
        }
    }

    /**
     * Takes a photo only when AppState reports a camera. The chat folder is created first so
     * launchCamera has a target. On API 23 and later without the CAMERA permission, it asks with
     * request code 4, and the chain resumes in onRequestPermissionsResult.
     */
    public void startPhoto(View view) {
        if(AppState.instance.hasCamera()) {
            GeneralUtils.ensureDirectory(BaseChatActivity.CHAT_DIR);
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                    (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // No permission to Camera
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        4);
            } else {
                launchCamera();
            }
        } else {
            showToast(getResources().getString(R.string.camera_unavaliable));
        }
    }

    /**
     * Name of the shown user's profile photo in the chat folder, without ".jpg".
     */
    public String getPhotoBaseName() {
        // For example, a user id of "42" gives "profile_42".
        return "profile_" + chatUser.id;
    }

    /**
     * The camera writes to CHAT_DIR/profile_<id>.jpg through a FileProvider URI whose authority is
     * the package name plus ".fileprovider". The request code 5 must match the check in
     * onActivityResult.
     */
    public final void launchCamera() {
        String photoFileName = getPhotoBaseName();
        String filepath = BaseChatActivity.CHAT_DIR + File.separator + photoFileName + ".jpg";
        Uri photo = FileProvider.getUriForFile(hostActivity, AGApplication.instance.getPackageName() + ".fileprovider", new File(filepath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photo);
        startActivityForResult(intent, 5);
    }

    /**
     * Starts a new HandlerThread named with a random UUID and the suffix "_chatUserProfile", then
     * posts a UiTaskRunnable built from that thread and 0. The posted work is defined in
     * UiTaskRunnable.
     */
    public final void runOnWorkerThread(){
        try{
            HandlerThread t = new HandlerThread(UUID.randomUUID() + "_chatUserProfile");
            t.start();
            Handler workerThreadHandler = new Handler(t.getLooper());
            UiTaskRunnable r = new UiTaskRunnable(t, 0);
            workerThreadHandler.post(r);
        } catch (Exception e){
            Logger2.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Leaves without saving, so any edits are dropped.
     */
    public void cancel(View view){
        onBackPressed();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void deletePhoto(View view){
        try{
            String photoFileName = getPhotoBaseName();
            File photo = new File(BaseChatActivity.CHAT_DIR + File.separator + photoFileName + ".jpg");
            if(photo.exists()){
                photo.delete();
            }
            photoView.setImageDrawable(getResources().getDrawable(R.drawable.user_silhouette_3));
            recycleBinButton.setVisibility(View.GONE);
        } catch (Exception e){
            Logger2.error(TAG, "Exception!!!", e);
            showToast(getResources().getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful code-5 result loads the saved file into photoView with Glide,
        // centre-cropped, and shows the bin. A cancel is silent; every other result shows the
        // error toast.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            String photoFileName = getPhotoBaseName();
            ((RequestBuilder) Glide.with(hostActivity)
                    .load(BaseChatActivity.CHAT_DIR + File.separator + photoFileName + ".jpg")
                    .centerCrop())
                    .into(photoView);
            recycleBinButton.setVisibility(View.VISIBLE);
        } else if(resultCode != RESULT_CANCELED){
            showToast(getResources().getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onBackPressed() {
        // If the service list fragment is visible, back only hides it. Otherwise it does the
        // normal back step with the back animations.
        FrameLayout serviceListContainer = (FrameLayout) findViewById(R.id.serviceListContainer);
        if (serviceListFragment != null && serviceListFragment.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE && serviceListContainer != null) {
            hideServiceList();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void onClick(View v) {
        try {
            // v is the inflated cell from onStart, so the card and the room id in its tag are
            // found inside it.
            CardView cell = (CardView) v.findViewById(R.id.cell);
            String roomId = (String) cell.getTag();
            Intent intent = new Intent(ChatUserProfileActivity.this, CustomHolderMessagesActivity.class);
            intent.putExtra("roomId", roomId);
            startActivity(intent);
        } catch (Exception e){
            Logger2.error(TAG, "Exception!!!", e);
            showToast(getResources().getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 4, the camera request from startPhoto, is handled. An empty
        // grantResults array, as when the request is interrupted, leads to the no-permission
        // toast.
        switch (requestCode) {
            case 4: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    showToast(getResources().getString(R.string.no_permission));
                }
                return;
            }
        }
    }
}
