/*
 * Shows a chat room's name and the signed-in user's custom name for it, and saves edits to ChatDB.
 * onCreate loads the user fetched with a null id and the room named by the "roomId" extra, closing
 * the screen if either is missing, then unlocks the name field only when that user's id equals the
 * room's imageUrl. save reads the same fields, writes the name change (owner only) and the custom
 * name, and may start a background task on a fresh HandlerThread. save relies on onCreate having
 * filled chatRoom, chatUser and the edit texts.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.background.BackgroundTask;
import chat.ChatEntry;
import chat.DataItem;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import logging.Logger2;
import app.settings.AppState;

import java.util.UUID;

public class ChatRoomProfileActivity
  extends AGActionBarActivity
{
  public static final int DEFAULT_VALUE = 0;
  public ChatDB chatDB;
  public DataItem chatRoom;
  public EditText customNameEditText;
  public EditText nameEditText;
  /**
   * Room name as loaded in onCreate, compared in save so that an unchanged name is not rewritten.
   */
  public String roomName;
  public ChatEntry chatUser;

  public void cancel(View paramView)
  {
    onBackPressed();
  }

  @Override
  @SuppressLint({"NewApi"})
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_chat_room_profile);
    nameEditText = ((EditText)findViewById(R.id.name));
    customNameEditText = ((EditText)findViewById(R.id.custom_name));
    LinearLayout customNameLayout = (LinearLayout)findViewById(R.id.custom_name_LL);
    chatDB = ChatDB.getInstance();
    // The user fetched with a null id is the one whose id decides ownership below; if none is
    // found the screen closes at once.
    chatUser = chatDB.getChatUserById(null);
    if (chatUser == null)
    {
      finish();
      return;
    }
    String roomId = null;
    Bundle arguments = getIntent().getExtras();
    if (arguments != null) {
      // The room id comes only from the launching intent; with no extras or no "roomId" key the
      // screen closes.
      roomId = arguments.getString("roomId", null);
    }
    if (roomId == null) {
      finish();
      return;
    }
    chatRoom = chatDB.getChatRoomById(roomId);
    if (chatRoom == null)
    {
      finish();
      showToast(getResources().getString(R.string.object_not_found));
      return;
    }
    // Cleared before setupToolbar is called at the end of onCreate.
    toolbarEnabled = false;
    roomName = chatRoom.subtitle;
    nameEditText.setText(roomName);
    customNameEditText.setText(chatRoom.address);
    // Only the room owner may rename the room; others can set a custom name
    if (chatUser.id.equals(chatRoom.imageUrl))
    {
      customNameLayout.setVisibility(View.GONE);
    }
    else
    {
      // For non-owners the name field is disabled, dimmed to 70% opacity and its icon background
      // removed, leaving only the custom name editable.
      nameEditText.setEnabled(false);
      nameEditText.setAlpha(0.7F);
      ImageView nameImageView = (ImageView)findViewById(R.id.nameIV);
      if (nameImageView != null) {
        nameImageView.setBackground(null);
      }
      customNameEditText.setText(chatRoom.address);
      customNameLayout.setVisibility(View.VISIBLE);
    }
    setupToolbar(getResources().getString(R.string.chat_room_profile));
  }

  public void save(View paramView)
  {
    try
    {
      if (chatRoom.imageUrl.equals(chatUser.id))
      {
        String newName = nameEditText.getText().toString().trim();
        // The name is trimmed before comparing, so with roomName "Lobby" an input of " Lobby "
        // counts as unchanged and nothing is written; a null roomName always counts as a change.
        if ((roomName == null) || (!roomName.equals(newName)))
        {
          chatRoom.subtitle = newName;
          chatDB.changeChatRoomName(chatRoom.id, newName, "false");
          // Without mobile data the new name is stored only in ChatDB and no background task
          // starts.
          if (AppState.isMobileDataConnected()) {
            startBackgroundTask();
          }
        }
      }
      String customName = customNameEditText.getText().toString().trim();
      // Written on every save, for owners too, even when the trimmed text is empty.
      chatDB.changeChatRoomCustomname(chatRoom.id, customName);
      // Leaves only after all writes succeed; any exception keeps the screen open and shows a
      // toast.
      onBackPressed();
    }
    catch (Exception e)
    {
      Logger2.error("ChatRoomProfileActivity", "Exception!!!", e);
      showToast(getResources().getString(R.string.something_went_wrong));
    }
  }

  // Posts the background task to a dedicated handler thread
  public final void startBackgroundTask()
  {
    try
    {
      // Each call starts a new thread; the random UUID prefix keeps the thread names distinct.
      HandlerThread thread = new HandlerThread(UUID.randomUUID() + "_chatRoomProfile");
      thread.start();
      new Handler(thread.getLooper()).post(new BackgroundTask(thread, 1));
    }
    catch (Exception e)
    {
      Logger2.error("ChatRoomProfileActivity", "Exception!!!", e);
    }
  }
}
