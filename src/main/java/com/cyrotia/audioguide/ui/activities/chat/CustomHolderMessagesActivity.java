/*
 * Runs the chat screen for one room. It loads the room and the current user from the local chat
 * database, shows messages through ChatKit holders for text, image, voice and video, and saves
 * typed text locally before queueing it for upload. An attachment popup leads to gallery pickers,
 * camera photo and video capture, and a voice recorder overlay. Each result comes back through
 * onActivityResult, with the static pendingMediaName linking the launch to its result. One
 * MediaPlayer plays voice messages, and playingState tracks which file and icon are active. While
 * the screen is started, a HandlerThread polls the server every 4 seconds until onStop sets
 * stopped.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.common.data.model.User;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingImageMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingTextMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomOutcomingImageMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomOutcomingTextMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVideoMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVoiceMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomOutcomingVideoMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomOutcomingVoiceMessageViewHolder;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.questions.LoadImageRunnable;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView;
import com.cyrotia.audioguide.ui.components.hotels.EditPanelLight;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import androidx.core.app.ActivityCompat;
import chat.ActionRunnable;
import chat.ActivityAvatarClickListener;
import chat.AudioDownloadClickListener;
import chat.BaseChatActivity;
import chat.ChatAvatarClickAdapter;
import chat.ChatEntry;
import chat.ChatMessageData;
import chat.DataItem;
import chat.DialogClickListener;
import chat.DispatchRunnable;
import chat.ImageLoadCallback;
import chat.MediaDownloadTask;
import chat.RecordAudioRunnable;
import chat.RecordPermissionClickListener;
import chat.ResultRunnable;
import chat.VideoDownloadClickListener;
import chat.VideoSendTask;
import androidx.core.content.ContextCompat;
import dialogs.AlertDialogBuilder;
import logging.Logger2;
import app.filter.HotelPopupMenu;
import app.filter.MenuItem2;
import app.prefs.AppPreferences;
import recording.AudioRecorder;
import app.settings.AppState;
import app.media.GeneralUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class CustomHolderMessagesActivity extends BaseChatActivity implements MessagesListAdapter.OnMessageViewClickListener, MessageInput.InputListener, MessageInput.AttachmentsListener,
MessageHolders.ContentChecker
{
	/**
	 * Looked up with a null id in onCreate; its id is the adapter's sender id, so it decides which
	 * messages use outgoing holders and which play icons are white rather than black.
	 */
	public ChatEntry chatUser;

	/**
	 * Set to this in onCreate and used as the Context for FileProvider URIs, intents and the
	 * MediaPlayer data source.
	 */
	public Activity hostActivity;
	/**
	 * Room loaded from roomId; its address2 is copied into each new message's roomId and passed as
	 * the hotel id to the room queries in showUserMenu.
	 */
	public DataItem chatRoom;
	public MessagesList messagesList;
	/**
	 * Non-null only while the recorder overlay is up; showRecorder returns early in that case, so
	 * every recorder callback path must set it back to null or the recorder can never be opened
	 * again.
	 */
	public CardView recorderCard;
	/**
	 * Full-screen overlay for a tapped image; while visible, the back key hides it first and its
	 * URL is saved across recreation.
	 */
	public TouchImageView zoomImageView;
	/**
	 * URL currently shown in zoomImageView, or null when the overlay is closed;
	 * onSaveInstanceState writes it only while the overlay is visible.
	 */
	public String shownImageUrl;

	/**
	 * Time of the last accepted message click; 0 means no click yet, so the first click always
	 * passes the 2-second throttle.
	 */
	public long lastClickTime;
	public AudioRecorder audioRecorder;
	public Chronometer recordTimer;
	public ImageButton recordIndicator;
	public RelativeLayout spinnerLayout;
	public RelativeLayout shadowLayout;
	public TextView spinnerText;

	/**
	 * Base file name for a photo or video being captured, set just before the camera or recorder
	 * activity starts and read back in onActivityResult for codes 5 and 7. onAddAttachments clears
	 * it, so a capture result that arrives without a fresh name shows an error toast. Being static
	 * and volatile, it is one value shared by every instance of this activity and visible across
	 * threads.
	 */
	public static volatile  String pendingMediaName;
	public EditPanelLight editPanel;
	/**
	 * Refreshed on each onStart; onSubmit refuses to send when it is below 2 in a room whose name
	 * is "false".
	 */
	public int membersCount;

	/**
	 * Single player shared by all voice messages; created in onCreate and released and nulled in
	 * onDestroy.
	 */
	public MediaPlayer mediaPlayer;

	/**
	 * Most recently built popup, either the attachment menu or a member's avatar menu; item
	 * handlers dismiss it through this field.
	 */
	public HotelPopupMenu popupMenu;

	/**
	 * The view that itemMenu receives and passes on to showLeftAligned for the attachment popup.
	 */
	public ImageView anchorView;
	/**
	 * Set in onStop and cleared in onCreate and at the end of onActivityResult; when still set at
	 * onStart, member names are reloaded and every row is redrawn.
	 */
	public boolean needsRefresh;

	/**
	 * Static flag that is true between onStart and onStop of an instance.
	 */
	public static volatile boolean chatVisible;

	/**
	 * Volatile because the poll thread reads it; onStop sets it, and the next MessagePollTask run
	 * quits its thread.
	 */
	public volatile boolean stopped;

	public Activity contextActivity;

	/**
	 * Immutable snapshot of the voice message being played: its file, the icon showing the stop
	 * symbol, and the sender id used to pick the icon colour. An instance with all three fields
	 * null means nothing is playing.
	 */
	public static class PlaybackState
	{
		public final String mediaUrl;
		public final ImageView playIcon;
		public final String senderId;

		public PlaybackState(String mediaUrl, ImageView playIcon, String senderId)
		{
			this.mediaUrl = mediaUrl;
			this.playIcon = playIcon;
			this.senderId = senderId;
		}
	}

	/**
	 * Seeded in onCreate with an all-null state, so get() is never null after that and callers can
	 * test mediaUrl directly. playVoice replaces it with the active file, and resetPlayIcon puts
	 * back an empty state.
	 */
	public final AtomicReference<PlaybackState> playingState = new AtomicReference<>();

	/**
	 * @param savedInstanceState Useful to restore the state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_chat_layout);
		zoomImageView = findViewById(R.id.zoomInfoImage);
		anchorView = findViewById(R.id.anchor);
		editPanel = findViewById(R.id.editPanelLight);

		// Fills the shared static application reference if it is still unset before anything else
		// uses it.
		if (AGActionBarActivity.application == null)
		{
			AGActionBarActivity.application = AGApplication.instance;
		}

		 // The room id arrives only as the "roomId" extra; without it the activity finishes before
		 // any view, adapter or player is set up.
		 Bundle extras = getIntent().getExtras();
		 if (extras != null)
		 {
			 roomId = extras.getString("roomId", null);
		 }
		 if (roomId == null)
		 {
			 finish();
			 return;
		 }
		spinnerLayout = findViewById(R.id.spinnerRL);
		spinnerText = findViewById(R.id.spinnerTV);
		shadowLayout =  findViewById(R.id.shadowRL);
		messagesList = findViewById(R.id.messagesList);
		hostActivity = this;

		// Clears the inherited loading flag for this new screen.
		loadPending = false;

		chatRoom = chatDb.getChatRoomById(roomId);
		// The null id is the lookup used here for the current user; chatUser.id is dereferenced
		// further down, so this entry must exist.
		chatUser = chatDb.getChatUserById(null);

		// Start with an empty playback state so the null checks on mediaUrl elsewhere never hit a
		// null reference.
		playingState.set(new PlaybackState(null, null, null));
		// Created once per activity; playVoice resets it before each file, and onDestroy releases
		// it.
		mediaPlayer = new MediaPlayer();

		// Incoming holders receive a payload whose listener reacts to avatar taps; text, image and
		// voice use ChatAvatarClickAdapter, video uses ActivityAvatarClickListener.
		CustomIncomingTextMessageViewHolder.Payload textPayload = new CustomIncomingTextMessageViewHolder.Payload();
		textPayload.avatarClickListener = new ChatAvatarClickAdapter(this);

		CustomIncomingImageMessageViewHolder.Payload imagePayload = new CustomIncomingImageMessageViewHolder.Payload();
		imagePayload.avatarClickListener = new ChatAvatarClickAdapter(this);

		CustomIncomingVoiceMessageViewHolder.Payload voicePayload = new CustomIncomingVoiceMessageViewHolder.Payload();
		voicePayload.avatarClickListener = new ChatAvatarClickAdapter(this);

		CustomIncomingVideoMessageViewHolder.Payload videoPayload = new CustomIncomingVideoMessageViewHolder.Payload();
		videoPayload.avatarClickListener = new ActivityAvatarClickListener(this);

		// Maps each content kind and direction to a holder class and layout; only the incoming
		// configurations get a payload, so avatar clicks exist only on other people's messages.
		messageHolders = new MessageHolders()
				.setIncomingTextConfig(
						CustomIncomingTextMessageViewHolder.class,
						R.layout.item_custom_incoming_text_message, textPayload)
				.setOutcomingTextConfig(
						CustomOutcomingTextMessageViewHolder.class,
						R.layout.item_custom_outcoming_text_message)
				.setIncomingImageConfig(
						CustomIncomingImageMessageViewHolder.class,
						R.layout.item_custom_incoming_image_message, imagePayload)
				.setOutcomingImageConfig(
						CustomOutcomingImageMessageViewHolder.class,
						R.layout.item_custom_outcoming_image_message)
				.setIncomingVoiceConfig(
						CustomIncomingVoiceMessageViewHolder.class,
						R.layout.item_custom_incoming_voice_message, voicePayload)
				.setOutcomingVoiceConfig(
						CustomOutcomingVoiceMessageViewHolder.class,
						R.layout.item_custom_outcoming_voice_message)
				.setIncomingVideoConfig(
						CustomIncomingVideoMessageViewHolder.class,
						R.layout.item_custom_incoming_video_message, videoPayload)
				.setOutcomingVideoConfig(
						CustomOutcomingVideoMessageViewHolder.class,
						R.layout.item_custom_outcoming_video_message
				);

		// Static settings on MessageHolders that affect every holder: the screen size class and
		// the label used when a sender has no name.
		MessageHolders.setScreenSize(AGActionBarActivity.screenSizeClass);
		MessageHolders.setNoName(getResources().getString(R.string.chat_user_name_not_defined));

		// The adapter treats messages whose user id equals chatUser.id as outgoing, and images are
		// loaded through the inherited imageLoader.
		messagesAdapter = new MessagesListAdapter<>(chatUser.id, messageHolders, imageLoader);
		// These four view ids route taps to onMessageViewClick, which tells them apart by matching
		// text in view.toString().
		messagesAdapter.registerViewClickListener(R.id.bubble, this);
		messagesAdapter.registerViewClickListener(R.id.image, this);
		messagesAdapter.registerViewClickListener(R.id.arrowUpLL, this);
		messagesAdapter.registerViewClickListener(R.id.arrowDownLL, this);
		// Scrolling to the end of loaded messages calls back into the inherited load-more
		// handling.
		messagesAdapter.setLoadMoreListener(this);

		messagesList.setAdapter(messagesAdapter);

		MessageInput input = findViewById(R.id.input);
		input.setInputListener(this);
		input.setAttachmentsListener(this);
		needsRefresh = false;

		contextActivity = this;
	}

	@Override
	public void onMessageViewClick(View view, IMessage message)
	{
		Message msg = (Message) message;

		// Click throttle: a click is accepted only when at least 2000 ms have passed since the
		// last accepted one. Example: clicks at 10,000, 11,500 and 12,100 ms give the first
		// accepted, the second ignored (1,500 ms gap), and the third accepted (2,100 ms after
		// 10,000), because ignored clicks do not move lastClickTime.
		long now = System.currentTimeMillis();

		if ((now - lastClickTime >= 2000) || lastClickTime == 0)
		{
			lastClickTime = now;
		}
		else
		{
			/// avoid click flood
			return;
		}

		String msgId = msg.getId();
		// View.toString includes the view's id name, so the "bubble" match picks out taps on the
		// message bubble container rather than on the image.
		if (msg.getVideoUrl() != null && view instanceof ViewGroup &&
				view.toString().contains("bubble"))
		{
			try
			{
				String videoPath = msg.getVideoUrl();

				// A local file at the message's video path means the download already finished, so
				// the video opens straight away in SlideShowChatActivity.
				File file = new File(videoPath);
				if (file.exists())
				{
					Intent intent = new Intent(this, SlideShowChatActivity.class);
					Bundle extras = new Bundle();
					extras.putString("videoUrl", videoPath);
					intent.putExtras(extras);
					startActivity(intent);
				}
				else
				{
					// Missing file and no network: only a toast, since the video cannot be
					// fetched.
					if (!AppState.instance.isNetworkConnected())
					{
						AGActionBarActivity.showToast(getString(R.string.hotel_info_network_unavaliable));
					}
					else
					{
						// A file with the same path plus "_" marks a download in progress; while
						// it exists, a second tap shows a loading toast instead of starting a
						// duplicate download.
						String pathTmp = videoPath + "_";
						File fileTmp = new File(pathTmp);
						/// and check that it is not a case when we are already download it
						if (!fileTmp.exists())
						{
							/// then let's download
							final Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(
									this,
									getString(R.string.chat_video_title),
									getString(R.string.chat_video_download),
									getString(android.R.string.yes),
									getString(android.R.string.cancel),
									new VideoDownloadClickListener(this, view, videoPath, msgId),
									new DialogClickListener(this),
									R.layout.alert_dialog);
							// The confirmation dialog cannot be dismissed by tapping outside, so
							// the user must pick Yes (which starts the download through
							// VideoDownloadClickListener) or Cancel.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
						else
						{
							AGActionBarActivity.showToast(getString(R.string.hotel_info_loading_information));
						}
					}
				}
			}
			catch (Exception ex)
			{
				AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
				Logger2.error("CustomHolderMessagesActivity","Exception!!!", ex);
			}
		}

		// Voice handling runs separately from the video block above; neither returns on success,
		// so both checks run on every accepted bubble click.
		if (msg.getVoiceUrl() != null && view instanceof ViewGroup &&
				view.toString().contains("bubble"))
		{
			try
			{
				String voiceFile = msg.getVoiceUrl();

				// Only one voice message may play at a time; tapping a different voice message
				// while one is playing is refused with a toast rather than switching tracks.
				if (playingState.get().mediaUrl != null && !voiceFile.equals(playingState.get().mediaUrl))
				{
					AGActionBarActivity.showToast(getString(R.string.chat_stop_previous_voice));
					return;
				}
				File file = new File(voiceFile);
				if (file.exists())
				{
					/// finding play_button ImageView to show on click a stop icon
					ViewGroup vg = (ViewGroup) view;
					int count = vg.getChildCount();
					for (int ind=count-1; ind>=0; ind--)
					{
						View dummy = vg.getChildAt(ind);
						if (dummy.toString().contains("play_button"))
						{
							ImageView icon = (ImageView) dummy;
							// The sender id is read from the database so resetPlayIcon and
							// playVoice can pick the white or black icon.
							String userId = chatDb.getSenderIdByMessageId(msg.getId());
							// Tapping the file that is already playing acts as a stop toggle: the
							// icon reverts, the player stops, and the method returns.
							if (playingState.get().mediaUrl != null && voiceFile.equals(playingState.get().mediaUrl))
							{
								/// the same voice is playing, so stop it
								resetPlayIcon(icon, userId);
								mediaPlayer.stop();
								return;
							}
							playVoice(voiceFile, icon, userId);
							break;
						}
					}
				}
				else
				{
					if (!AppState.instance.isNetworkConnected())
					{
						AGActionBarActivity.showToast(getString(R.string.hotel_info_network_unavaliable));
					}
					else
					{
						// Same in-progress marker as for video: the voice path plus "_".
						String pathTmp = voiceFile + "_";
						File fileTmp = new File(pathTmp);
						/// and check that it is not a case when we are already download it
						if (!fileTmp.exists())
						{
							/// then let's download
							final Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(
									this,
									getString(R.string.chat_audio_title),
									getString(R.string.chat_audio_download),
									getString(android.R.string.yes),
									getString(android.R.string.cancel),
									new AudioDownloadClickListener(this, view, voiceFile, msgId),
									new DialogClickListener(this),
									R.layout.alert_dialog);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
						else
						{
							AGActionBarActivity.showToast(getString(R.string.hotel_info_loading_information));
						}
					}
				}
			}
			catch (Exception ex)
			{
				AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
				Logger2.error("CustomHolderMessagesActivity","Exception!!!", ex);
			}
		}

		// Image taps load the image URL with Glide into the zoom overlay and remember the URL so
		// the overlay survives recreation.
		if (msg.getImageUrl() != null && view != null && view.toString().contains("image"))
		{
			String imageUrl = "";
			try
			{
				imageUrl = msg.getImageUrl();
				Glide.with(this).load(imageUrl).into(zoomImageView);
				zoomImageView.setVisibility(View.VISIBLE);
				shownImageUrl = imageUrl;
			}
			catch (Exception ex)
			{
				AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
				Logger2.error("CustomHolderMessagesActivity","Exception!!!", ex);
				// On failure the overlay is hidden and the URL forgotten, keeping the saved state
				// consistent with what is visible.
				zoomImageView.setVisibility(View.GONE);
				shownImageUrl = null;
			}
		}

		// The up and down arrow containers call loadMessages with 1 and 2 respectively; onStart
		// uses 0.
		boolean viewIsLinearLayout = view instanceof LinearLayout;
		if ( viewIsLinearLayout && view.toString().contains("arrowUpLL"))
		{
			loadMessages(1);
		}

		if ( viewIsLinearLayout && view.toString().contains("arrowDownLL"))
		{
			loadMessages(2);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// getString returns null when onSaveInstanceState stored no URL, in which case nothing is
		// restored.
		String url = savedInstanceState.getString("shownImageUrl");
		if (url != null)
		{
			try
			{
				// Reopens the zoomed image that was visible before recreation, the same way a tap
				// does.
				RequestBuilder requestBuilder = Glide.with(this).asDrawable();
				requestBuilder.load(url);
				requestBuilder.into(zoomImageView);
				zoomImageView.setVisibility(View.VISIBLE);
				shownImageUrl = url;
			}
			catch (Exception ex)
			{
				AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
				Logger2.error("CustomHolderMessagesActivity","Exception!!!", ex);
				zoomImageView.setVisibility(View.GONE);
				shownImageUrl = null;
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		stopped = false;

		chatVisible = true;

		// The local messages are loaded before the poll thread starts, so the list is filled even
		// when offline.
		loadMessages(0);

		// Each start creates a new poll thread whose name begins with a fresh random string, also
		// stored as the last chat name. A MessagePollTask quits when its thread name no longer
		// contains that stored name, so a thread left over from an earlier start ends on its next
		// run.
		if (chatUser != null)
		{
			stopped = false;

			//start processing messages
			String nuRandomString = AppData.getInstance().getRandomString();
			AppData.getInstance().setLastChatName(nuRandomString);
			HandlerThread handlerThread = new HandlerThread(nuRandomString + "_getMessagesFromServer");
			handlerThread.start();
			Handler handler = new Handler(handlerThread.getLooper());
			MessagePollTask runnable = new MessagePollTask(handler, handlerThread, null);
			handler.post(runnable);
		}

		// The title is recomputed on every start because room names can change while another
		// screen is open.
		String name = chatDb.calculateChatName(chatRoom.id);
		setToolbarTitle(name);

		// needsRefresh is set by onStop, so after coming back the custom member names are reloaded
		// into ChatKit's static map and all rows are rebound.
		if (needsRefresh)
		{
			if (messagesAdapter != null)
			{
				chatDb.fillOutUsersCustomNames(MessageHolders.getUserNamesMap());

				messagesAdapter.refreshAll();
			}
		}
		membersCount = chatDb.getMembersNbr(roomId);
	}

	@Override
	public boolean onSubmit(CharSequence input)
	{
		try
		{
			// A room named "false" with fewer than two members cannot receive messages; returning
			// false keeps the typed text in the ChatKit input instead of clearing it.
			if (membersCount < 2 && chatRoom.name.equals("false"))
			{
				AGActionBarActivity.showToast(getResources().getString(R.string.chat_no_members));
				return false;
			}

			String plainText = input.toString();

			ChatMessageData chatMessageData = new ChatMessageData();

			// The text field holds a unique key (random UUID, "_", current millis); the typed
			// words go into fileName with mimeType "TEXT".
			chatMessageData.text = UUID.randomUUID().toString() + "_" + System.currentTimeMillis();
			{
				chatMessageData.remoteId = roomId;
				chatMessageData.userId = chatUser.id;

				chatMessageData.fileName = plainText;
				chatMessageData.mimeType = "TEXT";
				// Both id and updatedAt are the send time in milliseconds.
				chatMessageData.id = System.currentTimeMillis();
				chatMessageData.updatedAt = chatMessageData.id;
				chatMessageData.roomId = chatRoom.address2;
				chatMessageData.senderName = "false";
				// The message is saved locally before anything else, so a database failure ends in
				// the catch block with a toast and false, and nothing is shown or uploaded.
				chatDb.insertMessageOrThrow(chatMessageData);
			}
			// The new message is placed at the top of the list only when loadCounter is 0;
			// otherwise it exists only in the database at this point.
			if (loadCounter.get() == 0)
			{
				String username = "";

				User user = new User(chatMessageData.userId, username, "currently_not_used", true);
				// The unique key in chatMessageData.text becomes the ChatKit message id, and the
				// text is set separately.
				Message message = new Message(chatMessageData.text, user, null);
				message.setText(chatMessageData.fileName);

				messagesAdapter.addToStart(message, true);
			}

			// Upload is attempted only when mobile data is reported as connected; otherwise the
			// message stays stored locally.
			if (AppState.isMobileDataConnected())
			{
				List<ChatMessageData> list = new ArrayList<>();
				list.add(chatMessageData);
				uploadMessages(list);
			}
		}
		catch (Exception ex)
		{
			AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
			Logger2.error("CustomHolderMessagesActivity","Exception!!!", ex);
			return false;
		}

		return true;

	}

	@Override
	public void onAddAttachments()
	{
		try
		{
			// Clears any stale capture name so that a later capture result without a fresh name is
			// reported as an error instead of reusing an old file.
			pendingMediaName = null;
			GeneralUtils.ensureDirectory(CHAT_DIR);

			// Any playing voice is stopped and its icon reset before the menu opens, because
			// capture and recording both leave this screen or need the audio.
			if (playingState.get().mediaUrl != null)
			{
				resetPlayIcon(playingState.get().playIcon, playingState.get().senderId);
				mediaPlayer.stop();
			}

			ImageView imgView = anchorView;
			itemMenu(imgView);
		}
		catch (Exception ex)
		{
			AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
			Logger2.error("CustomHolderMessagesActivity","Exception!!!", ex);
		}
	}

	/**
	 * Static entry point for opening the camera from outside the class; the permission handler and
	 * the menu also use it.
	 */
	public static void startPhotoCapture(CustomHolderMessagesActivity mainChtAc)
	{
		mainChtAc.openCamera();
	}

	/**
	 * Static entry point for video recording, forwarding to the private recordChatVideo.
	 */
	public static void startVideoCapture(CustomHolderMessagesActivity mainChtAc)
	{
		mainChtAc.recordChatVideo();
	}

	private void openCamera()
	{
		// The capture name is random plus the time; onActivityResult for code 5 rebuilds the same
		// "-original.jpg" path from pendingMediaName, so both must use the same pattern.
		pendingMediaName = UUID.randomUUID().toString() + System.currentTimeMillis();

		File photo = new File(CHAT_DIR + File.separator + pendingMediaName + "-original.jpg");

		// The camera app writes into the file through a FileProvider URI whose authority is the
		// package name plus ".fileprovider"; that authority must match the provider declared for
		// the app.
		Uri photoUri = FileProvider.getUriForFile(hostActivity,
				AGApplication.appContext.getPackageName() + ".fileprovider", photo);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

		// Result codes: 3 image picked, 5 photo taken, 7 video recorded, 8 video picked.
		// Permission codes: 4 camera for a photo, 6 camera for a video, 9 storage for a video,
		// 10 storage for an image.
		startActivityForResult(intent, 5);
	}

	private void recordChatVideo()
	{
		// The recording screen receives the new name; on result code 7 createMediaMessage looks
		// for that name plus ".mp4" in CHAT_DIR.
		pendingMediaName = UUID.randomUUID().toString() + System.currentTimeMillis();

		Intent myIntent = new Intent(this, VideoWithSurfaceVwActivity.class);
		Bundle extras = new Bundle();
		extras.putString("justGeneratedRandomString", pendingMediaName);
		myIntent.putExtras(extras);

		startActivityForResult(myIntent, 7);
	}

	private void itemMenu(View view)
	{
		try
		{
			// The attachment button switches to a close icon while the menu is open.
			ImageView anchor = findViewById(R.id.attachmentButton);
			if (anchor != null)
			{
				anchor.setImageResource(R.drawable.menu_close_icon);
			}
			anchor.invalidate();
			// Labels come from ChatKit's view_types_dialog array, which must hold at least six
			// entries for the six items below.
			String[] itemNames = getResources().getStringArray(com.stfalcon.chatkit.R.array.view_types_dialog);

			popupMenu = new HotelPopupMenu(this, AGActionBarActivity.screenSizeClass,
					true, R.layout.layout_toolbar_grey_popup_menu, anchor);

			// Icon edge grows with the screen size class: class 2 gives 2 × 10 + 50 = 70.
			int desiredIconSize = AGActionBarActivity.screenSizeClass * 10 + 50;
			int textSize = 0;
			// The menu item ids are 0 to pick an image, 1 to pick a video, 2 for a camera photo, 3
			// for the voice recorder, 4 to record video, and 5 for the room profile; the switch
			// below is keyed on these ids.
			popupMenu.addIconResItem(0, itemNames[0], R.drawable.stack_of_photos_128, desiredIconSize, desiredIconSize, textSize);
			popupMenu.addIconResItem(1, itemNames[1], R.drawable.stack_of_photos_128, desiredIconSize, desiredIconSize, textSize);
			popupMenu.addIconResItem(2, itemNames[2], R.drawable.camera_128, desiredIconSize, desiredIconSize, textSize);
			popupMenu.addIconResItem(3, itemNames[3], R.drawable.microphone_128, desiredIconSize, desiredIconSize, textSize);
			popupMenu.addIconResItem(4, itemNames[4], R.drawable.video_128, desiredIconSize, desiredIconSize, textSize);
			popupMenu.addIconResItem(5, itemNames[5], R.drawable.pencil_red, desiredIconSize, desiredIconSize, textSize);

			// Each handled case greys the chosen item and dismisses the popup before acting, and
			// every path returns true.
			popupMenu.itemClickListener = new HotelPopupMenu.ItemClickListener()
			{
				@Override
				public boolean onItemClick2(MenuItem2 item, View v)
				{
					switch (item.itemId)
					{
						// Voice recording opens immediately if RECORD_AUDIO is already granted;
						// otherwise a dialog explains the need and its Yes button goes to
						// RecordPermissionClickListener.
						case 3:
						{
							item.backgroundRes = R.color.color_very_light_gray;
							popupMenu.popupWindow.dismiss();
							/// start a sound recorder if permission already granted
							if (hasPermissions(new String[] {Manifest.permission.RECORD_AUDIO }))
							{
								showRecorder();
							}
							else
							{
								Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithLayout(
										CustomHolderMessagesActivity.this,
										"",
										getString(R.string.microphone_access),
										getString(android.R.string.yes),
										new RecordPermissionClickListener(CustomHolderMessagesActivity.this),
										R.layout.alert_dialog_planning);
								dialog.show();
							}
							return true;
						}
						case 1:
						{
							item.backgroundRes = R.color.color_very_light_gray;
							popupMenu.popupWindow.dismiss();

							// Without storage access, a request with code 9 is made, and
							// onRequestPermissionsResult repeats the video pick once it is
							// granted.
							if (ContextCompat.checkSelfPermission(contextActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
							{
								ActivityCompat.requestPermissions(contextActivity,
										new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
										9);
							}
							else
							{
								Intent pickVideoIntent = new Intent();
								pickVideoIntent.setAction(Intent.ACTION_GET_CONTENT);
								pickVideoIntent.setType("video/*");
								// The picker starts only if some app can handle the intent;
								// otherwise a retry toast is shown.
								if (pickVideoIntent.resolveActivity(getPackageManager()) != null)
								{
									startActivityForResult(pickVideoIntent, 8);
								}
								else
								{
									AGActionBarActivity.showToast(getString(R.string.error_try_again));
								}
							}
							return true;
						}

						case 0:
						{
							item.backgroundRes = R.color.color_very_light_gray;
							popupMenu.popupWindow.dismiss();

							// Same pattern for images, using permission code 10 and result code 3.
							if (ContextCompat.checkSelfPermission(contextActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
							{
								ActivityCompat.requestPermissions(contextActivity,
										new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
										10);
							}
							else {
								Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								intent.setType("image/*");
								if (intent.resolveActivity(getPackageManager()) != null)
								{
									startActivityForResult(intent, 3);
								}
								else
								{
									AGActionBarActivity.showToast(getString(R.string.error_try_again));
								}
							}
							return true;
						}
						case 2:
						{
							item.backgroundRes = R.color.color_very_light_gray;
							popupMenu.popupWindow.dismiss();
							// Devices without a camera get a toast and nothing else.
							if (!AppState.instance.hasCamera())
							{
								AGActionBarActivity.showToast(getResources().getString(R.string.camera_unavaliable));
								return true;
							}
							// Runtime camera permission exists only from Android 6.0 (API 23);
							// below that the permission is granted at install and capture starts
							// directly.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
							{
								if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
								{
									requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
									return true;
								}
							}
							CustomHolderMessagesActivity.startPhotoCapture(CustomHolderMessagesActivity.this);
							return true;
						}
						case 4: {
							item.backgroundRes = R.color.color_very_light_gray;
							popupMenu.popupWindow.dismiss();
							if (!AppState.instance.hasCamera())
							{
								AGActionBarActivity.showToast(getResources().getString(R.string.camera_unavaliable));
								return true;
							}
							// Camera permission for video uses code 6, which
							// onRequestPermissionsResult maps back to recordChatVideo.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
								{
									requestPermissions(new String[]{Manifest.permission.CAMERA}, 6);
									return true;
								}
							}
							CustomHolderMessagesActivity.startVideoCapture(CustomHolderMessagesActivity.this);
							return true;
						}
						case 5: {
							item.backgroundRes = R.color.color_very_light_gray;
							popupMenu.popupWindow.dismiss();
							// Opens the room's profile screen for this roomId.
							Intent intent = new Intent(hostActivity, ChatRoomProfileActivity.class);
							intent.putExtra("roomId", roomId);
							startActivity(intent);
							return true;
						}
					}
					return true;
				}
			};

			popupMenu.showLeftAligned(view, AGActionBarActivity.screenSizeClass, getResources().getConfiguration().orientation,
					R.color.color_white_true);
		}
		catch (Exception ex)
		{
			Logger2.error("CustomHolderMessagesActivity","Exception!!!", ex);
			AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
		}
	}

	/// popup menu shown on a chat member's avatar
	public final void showUserMenu(ImageView view, final String userId)
	{
		// A null user id means there is no member to show, so no menu appears.
		if (userId == null)
		{
			return;
		}
		try
		{
			final ChatEntry member = chatDb.getChatUserById(userId);
			if (member == null)
			{
				AGActionBarActivity.showToast(getResources().getString(R.string.object_not_found));
				return;
			}
			popupMenu = new HotelPopupMenu(this, AGActionBarActivity.screenSizeClass,
					true, R.layout.layout_toolbar_grey_popup_menu, view);
			boolean canAddToRoom = false;
			int desiredIconSize = AGActionBarActivity.screenSizeClass * 10 + 50;
			popupMenu.addIconResItem(0, getResources().getString(R.string.chat_user_profile), R.drawable.user_silhouette, desiredIconSize, desiredIconSize, 0);

			// "Send direct" is offered unless this room is already the direct room between the
			// current user and this member, or no such room exists and it would be created.
			String directRoomId = chatDb.getChatRoomIdWithMeAndOneMember(chatUser.id, userId, chatRoom.address2);
			if (directRoomId == null || !directRoomId.equals(chatRoom.id))
			{
				popupMenu.addIconResItem(1, getResources().getString(R.string.chat_send_direct), R.drawable.add_to_chat, desiredIconSize, desiredIconSize, 0);
			}

			/// comma separated ids of the rooms where the member already is
			String memberRoomIds = "";
			ArrayList<DataItem> ownRooms = chatDb.getChatRoomsByHotelIdAndOwnerId(chatRoom.address2, chatUser.id);
			if (!ownRooms.isEmpty())
			{
				for (Object room : chatDb.getChatRoomsByMemberId(member.id, chatRoom.address2))
				{
					memberRoomIds = memberRoomIds + ((DataItem) room).id + ",";
				}
				// "Add to room" appears when at least one room owned by the current user is not in
				// the member's list. Example: member rooms "r1,r2," and own rooms r2 and r3 give
				// r3 as missing, so the item is shown.
				for (DataItem room : ownRooms)
				{
					if (!memberRoomIds.contains(room.id))
					{
						canAddToRoom = true;
						break;
					}
				}
			}
			if (canAddToRoom)
			{
				popupMenu.addIconResItem(2, getResources().getString(R.string.chat_add_to_room), R.drawable.chat_2_128, desiredIconSize, desiredIconSize, 0);
			}

			// Copied into a final local so the anonymous listener can read it.
			final String memberRoomIdsFinal = memberRoomIds;
			popupMenu.itemClickListener = new HotelPopupMenu.ItemClickListener()
			{
				@Override
				public boolean onItemClick2(MenuItem2 item, View v)
				{
					switch (item.itemId)
					{
						case 0:
						{
							item.backgroundRes = R.color.color_very_light_gray;
							popupMenu.popupWindow.dismiss();
							Intent intent = new Intent(hostActivity, ChatUserProfileActivity.class);
							intent.putExtra("chatUserId", userId);
							intent.putExtra("chatRoomId", roomId);
							intent.putExtra("hotelIdExtras", chatRoom.address2);
							startActivity(intent);
							return true;
						}
						case 1:
						{
							item.backgroundRes = R.color.color_very_light_gray;
							popupMenu.popupWindow.dismiss();
							// The direct room is looked up again at click time, since one may have
							// been created after the menu was built.
							String existingRoomId = chatDb.getChatRoomIdWithMeAndOneMember(chatUser.id, userId, chatRoom.address2);
							if (existingRoomId == null)
							{
								/// create a direct room with this member
								Map<String, String> cipherKeys = AppPreferences.instance.getJsonMap("cipherKeys");
								DataItem newRoom = null;
								try
								{
									// A new direct room needs a key pair of exactly two strings:
									// the first is stored on the room record, and the second is
									// passed to the insert and saved in the "cipherKeys"
									// preference map under the new room id.
									String[] keys = BaseChatActivity.generateKeyPair();
									if (keys != null && keys.length == 2)
									{
										long creationTime = System.currentTimeMillis();
										String newRoomId = UUID.randomUUID().toString() + "_" + creationTime;
										HashSet<String> members = new HashSet<>();
										members.add(chatUser.id);
										members.add(userId);
										newRoom = new DataItem();
										newRoom.id = newRoomId;
										newRoom.subtitle = "";
										// "false" is the value this code also checks in onSubmit
										// for the room name; the creator's id is stored in
										// imageUrl.
										newRoom.name = "false";
										newRoom.timestamp = creationTime;
										newRoom.imageUrl = chatUser.id;
										newRoom.address2 = chatRoom.address2;
										newRoom.description = "false";
										newRoom.extra = keys[0];
										// An insert result of 0 counts as failure: the partial
										// room is deleted and the user sees a toast.
										if (chatDb.insertChatRoomByMyOwn(newRoom, members, keys[1]) == 0)
										{
											AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
											chatDb.deleteRoom(newRoom.id);
											return true;
										}
										cipherKeys.put(newRoomId, keys[1]);
										AppPreferences.instance.putJsonMap(cipherKeys, "cipherKeys");
										// Opens a new instance of this activity for the new room;
										// the current one stays on the back stack.
										Intent intent = new Intent(CustomHolderMessagesActivity.this, CustomHolderMessagesActivity.class);
										intent.putExtra("roomId", newRoomId);
										startActivity(intent);
										return true;
									}
									// Key generation returned null or the wrong number of parts,
									// so no room is created.
									AGActionBarActivity.showToast(getString(R.string.error_try_again));
									return true;
								}
								catch (Exception ex)
								{
									AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
									Logger2.error("CustomHolderMessagesActivity", "Exception!!!", ex);
									// If the failure happened after the room object was built, its
									// row is deleted so no half-created room remains.
									if (newRoom != null)
									{
										chatDb.deleteRoom(newRoom.id);
									}
									return true;
								}
							}
							Intent intent = new Intent(CustomHolderMessagesActivity.this, CustomHolderMessagesActivity.class);
							intent.putExtra("roomId", existingRoomId);
							startActivity(intent);
							return true;
						}
						case 2:
						{
							item.backgroundRes = R.color.color_very_light_gray;
							popupMenu.popupWindow.dismiss();
							// Opens the room list so the member can be added to one of the user's
							// rooms; the list gets the member's current rooms so it can tell them
							// apart.
							item.backgroundRes = R.color.color_very_light_gray;
							popupMenu.popupWindow.dismiss();
							Intent intent = new Intent(contextActivity, ChatRoomsListActivity.class);
							intent.putExtra("userId", userId);
							intent.putExtra("roomId", roomId);
							intent.putExtra("userName", member.tag);
							intent.putExtra("chatRoomsIdsWhereThisUserIsAlreadyMember", memberRoomIdsFinal);
							startActivity(intent);
							return true;
						}
					}
					return true;
				}
			};

			popupMenu.showCentered(view, AGActionBarActivity.screenSizeClass, getResources().getConfiguration().orientation,
					R.color.color_white_true);
		}
		catch (Exception ex)
		{
			Logger2.error("CustomHolderMessagesActivity", "Exception!!!", ex);
			AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
		}
	}

	/**
	 * Adds a just-created image message to the top of the list; messageData.text becomes the
	 * message id, and the image points at the file in CHAT_DIR.
	 */
	public static void addImageMessage(CustomHolderMessagesActivity mainChtAc, final ChatMessageData messageData)
	{
		String userId = messageData.userId;
		User user = new User(userId, "",  "currently_not_used", true);

		Message message = new Message(messageData.text, user, null);
		message.setImage(new Message.Image(CHAT_DIR + File.separator + messageData.fileName));
		/// we put it always at the top
		mainChtAc.messagesAdapter.addToStart(message, true);
	}

	/**
	 * Like addImageMessage but for video; the duration value passed on is the file size in KB that
	 * createMediaMessage stores for videos.
	 */
	public final void addVideoMessage(final ChatMessageData messageData)
	{
		String userId = messageData.userId;
		User user = new User(userId, "",  "currently_not_used", true);

		Message message = new Message(messageData.text, user, null);
		message.setVideo(new Message.Video(CHAT_DIR + File.separator + messageData.fileName, messageData.durationSec));
		/// we put it always at the top
		messagesAdapter.addToStart(message, true);
	}

	/**
	 * Polling loop for new messages on its own HandlerThread. Each run either quits the thread or
	 * reposts itself after 4000 ms. It fetches from the server only when allowed, parses the
	 * response into the local database, and pushes other members' new messages in this room to the
	 * list on the UI thread.
	 */
	public class MessagePollTask implements Runnable
	{
		public Handler handler;
		public HandlerThread pollThread;
		/**
		 * 0 means no fetch yet, which makes the first run fetch unconditionally.
		 */
		public long lastFetchTime = 0;
		/**
		 * "language" is fixed when the task is created, while "from" is refreshed from preferences
		 * before every request.
		 */
		public final Map<String, Object> requestParams = new HashMap<>();
		public final CustomHolderMessagesActivity activity = CustomHolderMessagesActivity.this;

		public MessagePollTask(Handler handler, HandlerThread pollThread, ImageLoadCallback imageLoadCallback)
		{
			requestParams.put("language", AppPreferences.instance.getCurrentLanguage());
			requestParams.put("from", AppPreferences.instance.getChatLastDate());
			this.handler = handler;
			this.pollThread = pollThread;
		}

		@Override
		public void run()
		{
			// Stops when the activity is stopped, or when a newer onStart has stored a different
			// last chat name that this thread's name does not contain.
			if (stopped || !pollThread.getName().contains(AppData.getInstance().getLastChatName()))
			{
				pollThread.quit();
				return;
			}
			try
			{
				if (AppState.isMobileDataConnected())
				{
					// A fetch happens on the first run, or later when
					// FirebaseService.lastPartnerChatTime is positive and more than 10 s have
					// passed. Example: after a fetch at T, the runs at T+4 s and T+8 s skip, and
					// the run at T+12 s fetches if the flag is still positive.
					if (((FirebaseService.lastPartnerChatTime > 0) || (lastFetchTime == 0))
							&& (lastFetchTime == 0 || (((System.currentTimeMillis() - lastFetchTime) > 10 * 1000))))
					{
						// Snapshot taken before the request so a change made during it can be
						// detected afterwards.
						long lastPartnerChatTimeBefore = FirebaseService.lastPartnerChatTime;
						// The stored token is set on the HTTP helper before each request.
						HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
						/// update the lastDate
						requestParams.put("from", AppPreferences.instance.getChatLastDate());
						ResponseData responseData = HttpRequestHelper.sendPostRequest("https://chat-server.example/rest/chat/getMessages", requestParams);
						if (responseData != null)
						{
							Map<String, Object> result = responseData.getBody();
							if (result != null)
							{
								// The newest stored message date for this room is read before
								// parsing, so the query below returns only what the parse just
								// added.
								long latestDateAtCiphered = chatDb.getLatestDateInMessagesByRoomId(roomId);
								AtomicBoolean hasMore = new AtomicBoolean(false);
								ChatSync.FetchMessagesTask.parseSyncResponse(result, hasMore);

								if (hasMore.get() && loadCounter.get() == 0)
								{
									// The flag is cleared only if it did not change during the
									// request; a newer value that arrived meanwhile keeps polling
									// active for another fetch.
									if (lastPartnerChatTimeBefore == FirebaseService.lastPartnerChatTime)
									{
										/// it didn't change meanwhile
										FirebaseService.lastPartnerChatTime = 0;
									}
									// Only other users' messages newer than the earlier latest
									// date are queried, since the user's own messages are already
									// in the list.
									ArrayList<Message> moreMsgs = chatDb.getNotMyMessagesByRoomId(roomId, latestDateAtCiphered, chatUser.id);
									if (!moreMsgs.isEmpty())
									{
										// List changes must happen on the UI thread, so the
										// messages are handed to ResultRunnable there.
										contextActivity.runOnUiThread(new ResultRunnable(this, moreMsgs, 0));
									}
								}
							}
						}
						// Updated even when the response or its body is null, so a failed request
						// also waits the 10-second gap.
						lastFetchTime = System.currentTimeMillis();
					}
				}
				// Reposted even when offline, so polling resumes by itself once the connection
				// returns.
				handler.postDelayed(this, 4000);
			}
			catch (Exception ex)
			{
				Logger2.error("CustomHolderMessagesActivity","Exception!!!", ex);
				// Any exception ends the loop for this thread; polling starts again only on the
				// next onStart.
				pollThread.quit();
			}
		}
	}

	/**
	 * The recorder's callback; the runnables it posts reach the activity through it.
	 */
	public abstract class AudioRecordListener implements AudioRecorder.RecordingCallback
	{
		public final CustomHolderMessagesActivity activity = CustomHolderMessagesActivity.this;
	}

	public void cancel(View view)
	{
		// Hides the secondary shadow layer and the edit panel; onBackPressed calls it with a null
		// view.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.shadowRL2);
		if (rl != null)
		{
			rl.setVisibility(View.GONE);
			rl.invalidate();
		}
		editPanel.setVisibility(View.GONE);
	}

	public final void resetPlayIcon(ImageView playIcon, String senderId)
	{
		// Needs both an icon and a sender id; with either one null nothing changes, including
		// playingState, which is what happens when nothing is playing.
		if (playIcon != null && senderId != null)
		{
			playingState.set(new PlaybackState(null, null, null));
			// Own messages use the white play icon and others the black one, matching the stop
			// icons chosen in playVoice.
			playIcon.setImageResource(senderId.equals(chatUser.id) ? com.stfalcon.chatkit.R.drawable.chat_play_white : com.stfalcon.chatkit.R.drawable.chat_play_black);
		}
	}

	/**
	 * Deletes both the file named imageName and its "-original.jpg" copy in CHAT_DIR; a missing
	 * file or any exception is ignored.
	 */
	public static void deleteMediaFiles(CustomHolderMessagesActivity mainChtAc, final String imageName)
	{
		String folderPath = CHAT_DIR;
		GeneralUtils.ensureDirectory(folderPath);
		File file;
		try
		{
			file = new File(folderPath,  imageName);
			file.delete();
		}
		catch (Exception e) {}
		try
		{
			String fullFile = imageName + "-original.jpg";
			file = new File(CHAT_DIR,  fullFile);
			file.delete();
		}
		catch (Exception e) {}
	}

	public static void downloadFile(final CustomHolderMessagesActivity mainChtAc, View clickedView, final String fileUrl, final String fileId, final String nonce, final String publicKey, final String msgId)
	{
		// The spinner is looked up in the clicked view's parent, which must be a RelativeLayout; a
		// different parent type throws a ClassCastException to the caller.
		ProgressBar spinner = (ProgressBar) ((RelativeLayout) clickedView.getParent()).findViewById(com.stfalcon.chatkit.R.id.spinner);
		if (spinner != null)
		{
			spinner.setVisibility(View.VISIBLE);
		}

		// Each download runs on its own HandlerThread, which MediaDownloadTask receives so it can
		// end it; nonce and publicKey are passed through unchanged.
		String nuRandomString = AppData.getInstance().getRandomString();
		HandlerThread handlerThread = new HandlerThread(nuRandomString + "_downloadFile");
		handlerThread.start();

		Handler handler = new Handler(handlerThread.getLooper());
		handler.post(new MediaDownloadTask(mainChtAc, fileUrl, fileId, nonce, publicKey,
				mainChtAc, spinner, msgId, clickedView, handlerThread));
	}

	/// opens a downloaded video or plays/stops a downloaded voice message
	public static void onFileDownloaded(CustomHolderMessagesActivity mainChtAc, ProgressBar spinner, String fileType, Activity activity, String filePath, View view, String msgId)
	{
		// The spinner is hidden for every file type; types other than "VIDEO" and "AUDIO" do
		// nothing more.
		if (spinner != null)
		{
			spinner.setVisibility(View.GONE);
		}
		if (fileType.equals("VIDEO"))
		{
			Intent intent = new Intent(activity, SlideShowChatActivity.class);
			intent.putExtra("videoUrl", filePath);
			mainChtAc.startActivity(intent);
		}
		else if (fileType.equals("AUDIO"))
		{
			try
			{
				ViewGroup vg = (ViewGroup) view;
				// Uses the same play-button search and stop toggle as a tap on a voice bubble, so
				// a finished download either plays the file or stops it if it is already playing.
				for (int ind = vg.getChildCount() - 1; ind >= 0; ind--)
				{
					View dummy = vg.getChildAt(ind);
					if (dummy.toString().contains("play_button"))
					{
						ImageView icon = (ImageView) dummy;
						String userId = mainChtAc.chatDb.getSenderIdByMessageId(msgId);
						if (mainChtAc.playingState.get().mediaUrl != null && filePath.equals(mainChtAc.playingState.get().mediaUrl))
						{
							mainChtAc.resetPlayIcon(icon, userId);
							mainChtAc.mediaPlayer.stop();
							return;
						}
						mainChtAc.playVoice(filePath, icon, userId);
						return;
					}
				}
			}
			catch (Exception ex)
			{
				Logger2.error("CustomHolderMessagesActivity", "Exception!!!", ex);
				AGActionBarActivity.showToast(mainChtAc.getString(R.string.something_went_wrong));
			}
		}
	}

	public static void hideSpinner(CustomHolderMessagesActivity mainChtAc)
	{
		// Hides the screen-wide spinner layout, not the per-message spinner used by downloads.
		RelativeLayout spinnRL = mainChtAc.spinnerLayout;
		if (spinnRL != null)
		{
			spinnRL.setVisibility(View.GONE);
			spinnRL.invalidate();
		}
	}

	@Override
	public boolean hasContentFor(IMessage message, byte type)
	{
		// ChatKit asks this for custom content types; type 1 counts as voice only when a voice
		// object with a non-empty URL exists, and every other type reports no content.
		switch (type)
		{
			/// Audio
			case 1:
			{
				Message msg = (Message) message;
				boolean result = msg.getVoice() != null && msg.getVoice().getUrl() != null &&
						!msg.getVoice().getUrl().isEmpty();
				return result;
			}
			default:
				return false; /* some other message type */
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			// Picked video: the MIME type must contain "video". A null type from getMimeType
			// throws and ends in the generic catch toast.
			if ((requestCode == 8) && resultCode == Activity.RESULT_OK)
			{
				final Uri selectedImage = data.getData();
				String mimeType = getMimeType(selectedImage);
				if (!mimeType.contains("video"))
				{
					///show the dialog
					AGActionBarActivity.showToast(getString(R.string.chat_file_not_video));
					return;
				}
				// The content URI is turned into a file path so the size can be checked before
				// sending.
				String filePathFrom = BaseChatActivity.getPathFromUri(this, selectedImage);

				final File videoFile = new File(filePathFrom);
				if (videoFile.exists())
				{

					long fileSize = videoFile.length();

					/// if it exceeds 50MB
					if (fileSize > 52428800L)
					{
						int sizeInMB = (int) ((float) fileSize / (float) 1024 / 1024.0f);
						AGActionBarActivity.showToast(String.format(getResources().getString(R.string.chat_file_too_large),
								"" + sizeInMB, "50"));
						return;
					}
					else
					{
						// The send work runs on a new HandlerThread whose random name is also
						// handed to VideoSendTask.
						String nuRandomString = UUID.randomUUID().toString() + System.currentTimeMillis();
						HandlerThread handlerThread = new HandlerThread(nuRandomString);
						handlerThread.start();
						Handler handler = new Handler(handlerThread.getLooper());
						VideoSendTask runnable = new VideoSendTask(this, nuRandomString, videoFile, handlerThread);
						handler.post(runnable);
					}
				}
				else
				{
					AGActionBarActivity.showToast(getResources().getString(R.string.object_not_found));
					return;
				}
			}
			else if ((requestCode == 3) && resultCode == Activity.RESULT_OK)
			{
				// Picked image: after the MIME check, LoadImageRunnable processes the URI off the
				// UI thread under a fresh media name.
				final Uri selectedImage = data.getData();
				String mimeType = getMimeType(selectedImage);

				if (!mimeType.contains("image"))
				{
					///show the dialog
					AGActionBarActivity.showToast(getString(R.string.chat_file_not_image));
					return;
				}
				final String mediaName = UUID.randomUUID().toString() + System.currentTimeMillis();

				HandlerThread handlerThread = new HandlerThread(mediaName);
				handlerThread.start();
				Handler handler = new Handler(handlerThread.getLooper());
				LoadImageRunnable runnable = new LoadImageRunnable(this, selectedImage, handlerThread, mediaName);
				handler.post(runnable);
			}
			else if ((requestCode == 5) && resultCode == Activity.RESULT_OK)
			{
				// Camera photo: the image was written to the "-original.jpg" path built from
				// pendingMediaName in openCamera, and that path and name go to a task on a new
				// thread.
				if (pendingMediaName != null)
				{
					final String mediaName = pendingMediaName;
					final String image = CHAT_DIR + File.separator + mediaName + "-original.jpg";
					HandlerThread handlerThread = new HandlerThread(mediaName);
					handlerThread.start();
					Handler handler = new Handler(handlerThread.getLooper());
					handler.post(new com.github.benmanes.caffeine.cache.DeferredTask(this, image, handlerThread, mediaName, 3));
				}
				else
				{
					AGActionBarActivity.showToast(getString(R.string.something_went_wrong));
				}
			}
			else if ((requestCode == 7) && resultCode == Activity.RESULT_OK)
			{
				// Recorded video: the message is saved and shown at once, then uploaded only if
				// mobile data is connected.
				if (pendingMediaName != null)
				{
					final String mediaName = pendingMediaName;
					final ChatMessageData videoMessageData = createMediaMessage(mediaName, "VIDEO", ".mp4", 0);
					addVideoMessage(videoMessageData);

					if (AppState.isMobileDataConnected())
					{
						final List<ChatMessageData> chatMessagesList = new ArrayList<>();
						chatMessagesList.add(videoMessageData);
						uploadMessages(chatMessagesList);
					}
				}
				else
				{
					AGActionBarActivity.showToast(getString(R.string.something_went_wrong));
				}
			}
			else if (resultCode == RESULT_CANCELED)
			{
				/// nothing to do
			}
			else
			{
				AGActionBarActivity.showToast(getString(R.string.something_went_wrong));
			}
		}
		catch (Exception ex)
		{
			AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
			Logger2.error("CustomHolderMessagesActivity","Exception!!!", ex);
		}
		// Cleared after every result, so the next onStart skips the full refresh unless a later
		// onStop sets it again.
		needsRefresh = false;
	}

	public final ChatMessageData createMediaMessage(String mediaName, String mediaType, String extension, int durationSec)
	{
		ChatMessageData chatMessageData = new ChatMessageData();
		{
			// For media, text holds the bare media name used as the message id, and fileName adds
			// the extension.
			chatMessageData.text = mediaName;
			chatMessageData.remoteId = roomId;
			chatMessageData.userId = chatUser.id;

			String plainText = mediaName + extension;

			chatMessageData.fileName = plainText;
			chatMessageData.mimeType = mediaType;
			chatMessageData.id = System.currentTimeMillis();
			chatMessageData.updatedAt = chatMessageData.id;

			// durationSec holds seconds for audio but the file size in KB for video. Example: a
			// 2,621,440-byte .mp4 gives 2,621,440 / 1024 = 2560; a missing file has length 0 and
			// gives 0.
			if (mediaType.equals("AUDIO"))
			{
				chatMessageData.durationSec = durationSec;
			}
			else if (mediaType.equals("VIDEO"))
			{
				/// for a video the file size in KB is stored
				int durationSec2 = (int)  ( ((new File(CHAT_DIR + File.separator + mediaName + extension)).length() / (float)1024));
				chatMessageData.durationSec = durationSec2;
			}
			chatMessageData.roomId = chatRoom.address2;
			chatMessageData.senderName = "false";
			chatMessageData.avatarUrl = "false";
			// Insert errors propagate to the caller; onActivityResult catches them with a toast.
			chatDb.insertMessageOrThrow(chatMessageData);
		}
		return chatMessageData;
	}

	@Override
	public void onBackPressed()
	{
		// Back closes the zoomed image first, then the edit panel, and only then leaves the
		// screen.
		if (zoomImageView.getVisibility() == View.VISIBLE)
		{
			zoomImageView.setVisibility(View.GONE);
			zoomImageView.invalidate();
			shownImageUrl = null;
			return;
		}

		if (editPanel != null && editPanel.getVisibility() == View.VISIBLE)
		{
			cancel(null);
			return;
		}

		super.onBackPressed();
	}

	public final void showRecorder()
	{
		// A recorder is already showing, so a second one is not created.
		if (recorderCard != null)
		{
			return;
		}
		if (shadowLayout != null)
		{
			shadowLayout.setVisibility(View.VISIBLE);
			shadowLayout.invalidate();
		}
		// The overlay is added to the window's decor view so it sits above the whole layout.
		View rootView = getWindow().getDecorView();
		if (rootView instanceof ViewGroup)
		{
			final ViewGroup root = (ViewGroup) rootView;
			long just = System.currentTimeMillis();
			// One random name serves as the recording file name (with ".mp4"), the save thread's
			// name, and the value passed to RecordAudioRunnable.
			final String nuRandomString = UUID.randomUUID().toString() + just;
			try {
				LayoutInflater inflater = LayoutInflater.from(CustomHolderMessagesActivity.this);
				View v = inflater.inflate(R.layout.sound_recorder_layout, null);
				if (v != null)
				{
					recorderCard = (CardView) v.findViewById(R.id.recorderCardView);
					if (recorderCard != null)
					{
						v.bringToFront();
						root.addView(v);
						ViewGroup.LayoutParams params;
						// Centering needs layout params of the parent's type: RelativeLayout rules
						// for a RelativeLayout root, FrameLayout gravity otherwise.
						if (rootView instanceof RelativeLayout)
						{
							params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);

							((RelativeLayout.LayoutParams)params).addRule(RelativeLayout.CENTER_IN_PARENT);
							recorderCard.setLayoutParams(params);
						}
						else
						{
							params = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);

							((FrameLayout.LayoutParams)params).gravity = Gravity.CENTER;

							recorderCard.setLayoutParams(params);
						}
						ImageView recStartBut = (ImageView)v.findViewById(R.id.recordStartImage);
						ImageView recStopBut = (ImageView) v.findViewById(R.id.recordStopImage);
						recordTimer = (Chronometer) v.findViewById(R.id.recordProgress);
						recordIndicator = v.findViewById(R.id.recordIndicator);
						// The indicator stays disabled until onStarted confirms that recording
						// began.
						recordIndicator.setEnabled(false);
						ImageView closeImage = (ImageView) v.findViewById(R.id.closeSoundRecorder);
						closeImage.setImageResource(R.drawable.ic_cancel_white);
						recStartBut.setImageResource(R.drawable.ic_record_start);
						recStopBut.setImageResource(R.drawable.ic_record_stop);
						audioRecorder = new AudioRecorder(this, recStartBut, recStopBut, null);
						audioRecorder.callback = new AudioRecordListener()
						{
							@Override
							public void onStarted()
							{
								// The output path is set only once recording starts, and the
								// chronometer base is set to now so the elapsed time equals
								// recording length.
								try
								{
									String newFolderPath = CHAT_DIR;
									GeneralUtils.ensureDirectory(newFolderPath);


									String fileName = nuRandomString + ".mp4";
									String filePathToPlay = newFolderPath + File.separator + fileName;
									audioRecorder.filePath = filePathToPlay;

									recordTimer.setBase(SystemClock.elapsedRealtime());
									recordTimer.start();
									recordIndicator.setEnabled(true);
								}
								catch (Exception ex)
								{
									Logger2.error("CustomHolderMessagesActivity", "Exception!!!", ex);
								}
							}

							@Override
							public void onFinished()
							{
								try
								{
									// Finishing hides the shadow and the card, stops and zeroes
									// the timer, then checks the recorded file.
									if (shadowLayout != null)
									{
										shadowLayout.setVisibility(View.GONE);
										shadowLayout.invalidate();
									}
									recordTimer.stop();
									recordIndicator.setEnabled(false);

									if (recorderCard != null)
									{
										recorderCard.setVisibility(View.GONE);
									}
									recordTimer.setText("00:00");

									String pathToPlay = audioRecorder.filePath;
									if (pathToPlay != null)
									{
										File file = new File(pathToPlay);
										/// if it exceeds 10MB
										if (file.length() > 10485760L)
										{
											int sizeInMB = (int) ((float) file.length() / (float) 1024 / 1024.0f);
											AGActionBarActivity.showToast(String.format(getResources().getString(R.string.chat_file_too_large),
													"" + sizeInMB, "10"));
											try
											{
												file.delete();
											}
											catch (Exception ex1) {}
										}
										else
										{
											// Duration is whole seconds since the chronometer
											// base; stopping the chronometer keeps its base, so
											// 12,900 ms gives 12.
											int duration = (int) ((SystemClock.elapsedRealtime() - recordTimer.getBase()) / 1000);

											HandlerThread handlerThread = new HandlerThread(nuRandomString);
											handlerThread.start();
											Handler handler = new Handler(handlerThread.getLooper());
											handler.post(new RecordAudioRunnable(this, nuRandomString, duration, handlerThread));
										}
									}
									else
									{
										AGActionBarActivity.showToast(getResources().getString(R.string.object_not_found));
									}
									// Reset so showRecorder can open a new recorder next time.
									recorderCard = null;
								}
								catch (Exception ex)
								{
									if (recorderCard != null)
									{
										recorderCard = null;
									}
									// On failure the UI work is sent to the main thread through
									// ActionRunnable with code 2.
									runOnUiThread(new ActionRunnable(this, 2));
									Logger2.error("CustomHolderMessagesActivity", "Exception!!!",ex);
								}
							}

							@Override
							public void onCancelled()
							{
								try
								{
									if (shadowLayout != null)
									{
										shadowLayout.setVisibility(View.GONE);
										shadowLayout.invalidate();
									}
									recordTimer.stop();
									recordIndicator.setEnabled(false);

									if (recorderCard != null)
									{
										recorderCard.setVisibility(View.GONE);
									}
									recordTimer.setText("00:00");
									recorderCard = null;
								}
								catch (Exception ex)
								{
									if (recorderCard != null)
									{
										recorderCard = null;
									}

									runOnUiThread(new DispatchRunnable(this, 3));
									Logger2.error("CustomHolderMessagesActivity", "Exception!!!",ex);
								}
							}
						};

						// Recording is started as soon as the overlay and callbacks are in place.
						audioRecorder.start();

						closeImage.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// The close button stops the recorder with true, the same call
								// onDestroy makes.
								if (audioRecorder != null)
									audioRecorder.stop(true);
							}
						});
					}
					recorderCard.setVisibility(View.VISIBLE);
				}
			}
			catch (Exception ex)
			{
				AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
				Logger2.error("CustomHolderMessagesActivity", "Exception!!!", ex);
				if (shadowLayout != null)
				{
					shadowLayout.setVisibility(View.GONE);
					shadowLayout.invalidate();
				}
			}
		}
	}

	public final void playVoice(String voiceFile, final ImageView icon, final String userId)
	{
		try
		{
			Uri path = Uri.parse(voiceFile);
			// reset returns the player to its idle state, which setDataSource requires whatever
			// the previous file or state was.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(hostActivity, path);
			// prepare is synchronous, so the file is loaded on the calling thread before start.
			mediaPlayer.prepare();

			mediaPlayer.start();

			// The state is recorded only after playback starts, so a failure above leaves the
			// previous state to be cleared in the catch.
			playingState.set(new PlaybackState(voiceFile, icon, userId));
			// Own messages show a white stop icon and others a black one, mirroring resetPlayIcon.
			if (userId.equals(chatUser.id))
			{
				icon.setImageResource(com.stfalcon.chatkit.R.drawable.chat_stop_white);
			}
			else
			{
				icon.setImageResource(com.stfalcon.chatkit.R.drawable.chat_stop_black);
			}

			// When media ends, show the play icon again.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// On completion the icon reverts and playingState is cleared, which allows
					// another voice message to play.
					resetPlayIcon(icon, userId);
				}
			});
		} catch (Exception ex)
		{
			AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
			Logger2.error("CustomHolderMessagesActivity","Exception!!!", ex);
			resetPlayIcon(icon, userId);
			mediaPlayer.stop();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mediaPlayer != null)
		{
			// Releasing frees the native player; nulling it makes onStop's null check skip
			// playback handling after destruction.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (audioRecorder != null)
		{
			audioRecorder.stop(true);
			audioRecorder = null;
		}
		if (uploadExecutor != null)
		{
			// shutdown accepts no new uploads but lets already queued upload tasks finish.
			uploadExecutor.shutdown();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case 4:
			{
				// Codes 4 and 6 are the camera permission for a photo or a video; when granted,
				// the capture starts directly, and a denial shows a toast.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					CustomHolderMessagesActivity.startPhotoCapture(CustomHolderMessagesActivity.this);
					break;
				}
				else
				{
					AGActionBarActivity.showToast(getString(R.string.no_permission));
					break;
				}
			}
			case 6:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					recordChatVideo();
					break;
				}
				else
				{
					AGActionBarActivity.showToast(getString(R.string.no_permission));
					break;
				}
			}
			case 9:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					/// the user has granted all permissions, so let's call it again
					Intent pickVideoIntent = new Intent();
					pickVideoIntent.setAction(Intent.ACTION_GET_CONTENT);
					pickVideoIntent.setType("video/*");
					if (pickVideoIntent.resolveActivity(getPackageManager()) != null)
					{
						startActivityForResult(pickVideoIntent, 8);
					}
					else
					{
						AGActionBarActivity.showToast(getString(R.string.error_try_again));
					}
				}
				break;
			}
			case 10:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					if (intent.resolveActivity(getPackageManager()) != null)
					{
						startActivityForResult(intent, 3);
					}
					else
					{
						AGActionBarActivity.showToast(getString(R.string.error_try_again));
					}
				}
				break;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The URL is saved only while the overlay is actually visible, so a closed overlay is not
		// reopened on recreation.
		if (shownImageUrl != null && zoomImageView.getVisibility() == View.VISIBLE)
		{
			outState.putString("shownImageUrl", shownImageUrl);
		}
	}

	@Override public void onStop()
	{
		super.onStop();
		// Lets the poll thread quit on its next run, within about 4 s.
		stopped = true;
		chatVisible = false;
		if (mediaPlayer != null)
		{
			// Playback stops when the screen is no longer visible; resetPlayIcon does nothing when
			// nothing was playing.
			resetPlayIcon(playingState.get().playIcon, playingState.get().senderId);
			mediaPlayer.stop();
		}
		needsRefresh = true;
	}

	public final String getMimeType(Uri uri)
	{
		// content URIs are asked for their type through the ContentResolver; other URIs are mapped
		// by their lowercased file extension. Either path can return null.
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
		{
			ContentResolver cr = AGApplication.appContext.getContentResolver();
			return cr.getType(uri);
		}
		else
		{
			String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
		}
	}

	public static void saveResizedImage(CustomHolderMessagesActivity mainChtAc, Bitmap bitmap, String mediaName) throws Exception
	{
		Bitmap scaled = null;
		FileOutputStream out = null;
		try
		{
			String folderPath = CHAT_DIR;
			GeneralUtils.ensureDirectory(folderPath);
			/// compare dims
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// aspectRatio is height divided by width, with 1 used for a zero width.
			float aspectRatio = (width != 0) ? (float) height / (float) width : 1.0f;
			int[] dims = new int[4];
			// The longer side is scaled to 1000 px. Example: 3000 × 4000 portrait gives ratio
			// 1.333, so dims[0] = 1000 and dims[1] = 750, and the bitmap becomes 750 wide by 1000
			// high. A 4000 × 3000 landscape gives ratio 0.75, dims 750 and 1000, and a 1000 × 750
			// result. Square images take the landscape branch and become 1000 × 1000.
			if (height > width)
			{
				int fixedPortraitWidth = 1000;
				int newHeight = (int) ((float) fixedPortraitWidth / aspectRatio);
				dims[0] = fixedPortraitWidth;
				dims[1] = newHeight;
				int smallerWidth = 200;
				dims[2] = smallerWidth;
				dims[3] = (int) ((float) smallerWidth / aspectRatio);
			}
			else
			{
				int fixedLandscapeHeight = 1000;
				int newWidth = (int) ((float) fixedLandscapeHeight * aspectRatio);
				dims[0] = newWidth;
				dims[1] = fixedLandscapeHeight;
				int smallHeight = 200;
				dims[2] = (int) ((float) smallHeight * aspectRatio);
				dims[3] = smallHeight;
			}

			scaled = Bitmap.createScaledBitmap(bitmap, dims[1], dims[0], true);
			// The scaled copy is written as mediaName.jpg in CHAT_DIR at JPEG quality 75.
			String filename = mediaName + ".jpg";
			File file = new File(CHAT_DIR, filename);
			out = new FileOutputStream(file);
			/// 0 - smallest size, 100 - largest
			scaled.compress(Bitmap.CompressFormat.JPEG, 75, out);
			out.flush();
			out.close();
		}
		finally
		{
			// Both the input bitmap and the scaled copy are recycled even on failure, so callers
			// must not use the bitmap they passed in afterwards.
			bitmap.recycle();
			if (scaled != null)
			{
				scaled.recycle();
			}

			try
			{
				// A second flush and close runs in finally for the failure path; errors from it
				// are swallowed.
				if (out != null)
				{
					out.flush();
					out.close();
				}
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Created lazily by uploadMessages and shut down in onDestroy.
	 */
	public ExecutorService uploadExecutor;

	public final void uploadMessages(final List<ChatMessageData> seed)
	{
		try
		{
			if (uploadExecutor == null)
			{
				// One worker thread, so upload batches run one at a time in the order they were
				// submitted.
				uploadExecutor = Executors.newFixedThreadPool(1);
			}
			// Each call queues one SendMessagesTask for the given list; errors while submitting
			// are only logged.
			uploadExecutor.submit(new ChatSync.SendMessagesTask(seed));
		}
		catch (Exception ex)
		{
			Logger2.error("CustomHolderMessagesActivity", "Exception!!!", ex);
		}
	}
}
