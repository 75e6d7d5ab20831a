/*
 * Lists chat partners (hotels) that have at least one chat room with an `extra` value and a key in
 * the "cipherKeys" preference map. When started with a "hotelIdExtras" extra, it instead lists
 * that partner's rooms. Online, onCreate shows a spinner and posts a MultiTaskRunnable on a new
 * HandlerThread, and populateHotelList builds the partner list and hides the spinner. Offline,
 * onStart builds the same list from ChatDB. A row tap goes from PartnerViewHolder.onClick to
 * onValueChosen, and onStart and populateHotelList lock on the activity so they never build the
 * adapter at the same time.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.questions.MultiTaskRunnable;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;

import app.prefs.AppPreferences;
import app.settings.AppState;
import chat.ChatEntry;
import chat.DataItem;
import chat.IdentifiedItem;
import logging.Logger2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatStartActivity extends AGActionBarActivity implements ViewTextCallback {

	public static final int DEFAULT_VIEW_TYPE = 0;

	public ChatDB chatDB;
	public ChatEntry chatUser;
	/**
	 * True means onStart builds the partner list from ChatDB; onStop and populateHotelList set it
	 * so a restart rebuilds locally instead of waiting for a load.
	 */
	public boolean offlineMode;
	/**
	 * Volatile so the value written by onStart and onStop is seen by populateHotelList on whatever
	 * thread calls it; while true, populateHotelList skips building the list.
	 */
	public volatile boolean stopped;
	/**
	 * Null at partner level; set from the "hotelIdExtras" extra at room level, where rows are
	 * rooms of this partner and taps open messages.
	 */
	public String hotelId;
	public ChatPartnersAdapter adapter;
	public RecyclerView recyclerView;
	public RelativeLayout spinnerLayout;

	public Activity activity;
	public Activity activityInstance;
	public boolean hasPendingLoad;


	/**
	 * One row: viewType 1 is a header showing only `subtitle`, any other value is a card;
	 * `partnerId` holds a hotel id at partner level and a room id at room level.
	 */
	public static class ChatListItem {
		public String partnerId;
		public String partnerName;
		public String subtitle;
		public int viewType = 0;
	}
	static public class ChatPartnersAdapter extends RecyclerView.Adapter<ChatPartnersAdapter.PartnerViewHolder> {

		public final List<ChatStartActivity.ChatListItem> items;
		public final Integer itemLayoutId;
		public final Activity activity;
		public final DisplayMetrics displayMetrics;
		public final int sizeMode;
		public final float availableWidth;
		public final float horizontalPadding;
		/**
		 * Card rows whose partnerId equals this value show the selected marker; it is taken from
		 * the stored hotel id when the adapter is built.
		 */
		public String selectedRoomId;
		/**
		 * Shared by every holder of this adapter, so the two-second click debounce applies across
		 * rows, not per row.
		 */
		public long lastClickTime;

		public ChatPartnersAdapter(final Activity activity, final List<ChatStartActivity.ChatListItem> items,
								   final int hotelItemResourceId, final int sizeMode, final float availableWidth, final float horizontalPadding) {
			this.activity = activity;
			this.items = items;
			this.itemLayoutId = hotelItemResourceId;
			this.displayMetrics = activity.getResources().getDisplayMetrics();
			final int dW = displayMetrics.widthPixels;
			this.sizeMode = sizeMode;
			this.availableWidth = availableWidth;
			this.horizontalPadding = horizontalPadding;

			this.selectedRoomId = AppPreferences.instance.getHotelId();
		}

		@Override
		public int getItemViewType(int position) {
			ChatStartActivity.ChatListItem item = items.get(position);
			return item.viewType;
		}

		@Override
		public void onBindViewHolder(final ChatPartnersAdapter.PartnerViewHolder holder, int position) {
			try {
				ChatStartActivity.ChatListItem p = items.get(position);

				// Header rows get a white background; with no subtitle the header text is hidden
				// and its top margin set to 0 so no empty gap remains.
				if (p.viewType == 1) {
					LinearLayout llPleaseSelect = holder.itemView.findViewById(R.id.pleaseSelectText_LL);
					llPleaseSelect.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
					ViewGroup.LayoutParams params = llPleaseSelect.getLayoutParams();
					if (p.subtitle == null) {
						holder.headerText.setVisibility(View.GONE);
						((ViewGroup.MarginLayoutParams) params).topMargin = 0;
					} else {
						holder.headerText.setText(p.subtitle);
					}
				}
				else {
					holder.cardView.setTag(p.partnerId);
					if (selectedRoomId != null && selectedRoomId.equals(p.partnerId)) {
						holder.selectedMarker.setVisibility(View.VISIBLE);
					} else {
						holder.selectedMarker.setVisibility(View.GONE);
					}
					// Card spacing by sizeMode: 0, 1 and 2 give 18, 28 and 34 dp, other values 0;
					// e.g. sizeMode 1 at density 2.0 gives (int) 56.0 = 56 px.
					ViewGroup.LayoutParams params = holder.cardView.getLayoutParams();
					int margin = 0;
					if (sizeMode == 0) {
						margin = (int) (18.f * displayMetrics.density);
					} else if (sizeMode == 1) {
						margin = (int) (28.f * displayMetrics.density);
					} else if (sizeMode == 2) {
						margin = (int) (34.f * displayMetrics.density);
					}

					((ViewGroup.MarginLayoutParams) params).bottomMargin = margin;

					// Only the first row gets a top margin, so each gap between cards is one
					// bottom margin rather than two.
					if (position == 0) {
						((ViewGroup.MarginLayoutParams) params).topMargin = margin;
					} else {
						((ViewGroup.MarginLayoutParams) params).topMargin = 0;
					}
					// Margins were changed on a possibly recycled view, so a new layout pass is
					// needed for them to show.
					holder.cardView.requestLayout();

					holder.titleText.setText(p.partnerName);
					holder.arrowLayout.setVisibility(View.VISIBLE);

					holder.cardView.setOnClickListener(holder);

					// Date and description are hidden first because holders are reused; a previous
					// row's subtitle would otherwise stay visible.
					holder.dateText.setVisibility(View.GONE);

					holder.descriptionText.setVisibility(View.GONE);

					if (p.subtitle != null) {
						holder.descriptionText.setText(p.subtitle);
						holder.descriptionText.setTypeface(null, Typeface.ITALIC);
						holder.descriptionText.setVisibility(View.VISIBLE);
					}

					// For sizeMode above 0, the arrow is sized from the space left after both
					// paddings: e.g. width 40, padding 4, density 2 gives size 64, so the arrow is
					// 36 px wide (64 / 1.75 = 36.57, truncated) and 64 px high.
					if (this.sizeMode > 0) {
						float size = ((availableWidth - horizontalPadding * 2.f) * displayMetrics.density);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (size / 1.75f), (int) (size));
						holder.arrowIcon.setLayoutParams(lp);
					}

				}

			} catch (Exception e) {
				// A failure while binding is only logged, so the row keeps whatever was set before
				// the exception.
				Logger2.error("ChatStartActivity", "Exception!!!", e);
			}
		}

		@Override
		public PartnerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
			View view;
			// viewType 1 uses the fixed header layout; every other type uses the layout id given
			// to the constructor.
			if (viewType == 1) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_load_partner_header, parent, false);
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
			}
			return new PartnerViewHolder(view, viewType);
		}

		public class PartnerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			public CardView cardView;
			public TextView titleText;
			public TextView headerText;
			public TextView dateText;
			public TextView descriptionText;
			public ImageView selectedMarker;
			public ImageView arrowIcon;
			public LinearLayout arrowLayout;

			public PartnerViewHolder(final View itemView, int viewType) {
				super(itemView);

				// Header holders only look up headerText, so every card field stays null for them;
				// onBindViewHolder must touch those fields only for non-header rows.
				if (viewType == 1) {
					headerText = itemView.findViewById(R.id.pleaseSelectText);
				} else {
					headerText = null;

					cardView = itemView.findViewById(R.id.cell);
					selectedMarker = itemView.findViewById(R.id.cell_red_contour_IV);

					arrowIcon = itemView.findViewById(R.id.arrow);

					titleText = itemView.findViewById(R.id.itemTitle);
					dateText = itemView.findViewById(R.id.itemDate);
					descriptionText = itemView.findViewById(R.id.itemDescription);
					arrowLayout = itemView.findViewById(R.id.arrow_LL);
					LinearLayout llLeft = itemView.findViewById(R.id.left_LL);
					LinearLayout llCell = itemView.findViewById(R.id.cell_LL);
				}

			}

			@Override
			public void onClick(View v) {
				// The tag is the row's partnerId set in onBindViewHolder; a view without a tag is
				// ignored.
				if (v == null || v.getTag() == null)
					return;

				// Ignore clicks that follow the previous one within two seconds
				long now = System.currentTimeMillis();
				if (now - lastClickTime < 2000)
					return;

				lastClickTime = now;

				// The id is handed to whichever of the two activities hosts the list; in any other
				// context the click does nothing but still starts the debounce window.
				Context ctx = v.getContext();
				if (ctx instanceof ChatStartActivity) {
					((ChatStartActivity) ctx).onValueChosen(v, (String) v.getTag());
				} else if (ctx instanceof ChatRoomsListActivity) {
					((ChatRoomsListActivity) ctx).onValueChosen(v, (String) v.getTag());
				}
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		displayMetrics = getResources().getDisplayMetrics();

		setContentView(R.layout.activity_chat_start);

		hasPendingLoad = false;

		chatDB = ChatDB.getInstance();

		activity = this;
		activityInstance = this;
		spinnerLayout = findViewById(R.id.spinnerRL);
		spinnerLayout.setVisibility(View.GONE);

		// With no extras, or no "hotelIdExtras" key, hotelId stays null and the screen works at
		// partner level.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			hotelId = b.getString("hotelIdExtras", null);
		}

		((CardView) findViewById(R.id.profileCV)).setVisibility(View.GONE);

		// Read here only for the offline check below: without a stored chat user, the offline
		// screen shows a network-required toast and closes.
		chatUser = chatDB.getChatUserById(null);

		if (hotelId == null) {
			if (AppState.isMobileDataConnected()) {
				offlineMode = false;
				spinnerLayout.setVisibility(View.VISIBLE);
				try {
					// A UUID prefix keeps the thread name unique for each launch; the thread
					// itself is handed to MultiTaskRunnable with task code 1.
					HandlerThread thread = new HandlerThread(UUID.randomUUID() + "sendAndGetChatData");
					thread.start();
					Handler handler = new Handler(thread.getLooper());
					handler.post(new MultiTaskRunnable(this, thread, 1));
				} catch (Exception e) {
					Logger2.error("ChatStartActivity", "Exception!!!", e);
				}
			} else {
				// No data connection: onStart will build the partner list from the local database.
				offlineMode = true;
				if (chatUser == null) {
					showToast(getString(R.string.network_connection_reqired));
					finish();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves this screen as the last visited page when the activity is destroyed.
		AppPreferences.instance.setLastPageIdValue("class:.chat.ChatStartActivity");
	}

	@Override
	public void onStart() {
		super.onStart();

		stopped = false;

		// Locks on the activity, as populateHotelList does, so the two never build the list and
		// adapter at the same time.
		synchronized (this) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			List<ChatStartActivity.ChatListItem> list = new ArrayList<>();

			// At partner level with offlineMode false, nothing is built here; the list is left to
			// populateHotelList.
			if (hotelId == null) {
				if (offlineMode) {
					Map<String, String> cipherKeys = AppPreferences.instance.getJsonMap("cipherKeys");
					ArrayList<IdentifiedItem> hotels = chatDB.getAllAllowedHotels();
					ArrayList<IdentifiedItem> hotels1 = new ArrayList<>();
					// First pass keeps a hotel only if the room fetched with the hotel's own id
					// has an `extra` and a key in cipherKeys.
					for (IdentifiedItem hotel : hotels) {
						DataItem chatRoom = chatDB.getChatRoomById(hotel.id);
						if (chatRoom.extra != null) {
							String id = chatRoom.id;
							if (cipherKeys.get(id) != null) {
								hotels1.add(hotel);
							}
						}
					}
					setupToolbar(getString(R.string.chat_partners_with_chat));
					CardView profileCV = findViewById(R.id.profileCV);
					profileCV.setVisibility(View.VISIBLE);
					profileCV.invalidate();

					// Second pass also requires at least one of the hotel's rooms to have an
					// `extra` and a cipher key; a hotel that fails this, or throws, is left out.
					for (IdentifiedItem hotel : hotels1) {
						try {
							boolean found = false;
							List<DataItem> chatRooms2 = chatDB.getChatRoomsByHotelIdAndOwnerId(hotel.id, null);
							for (DataItem chatRoom2 : chatRooms2) {
								if (chatRoom2.extra == null) {
									continue;
								}
								String id = chatRoom2.id;
								if (cipherKeys.get(id) != null) {
									found = true;
									break;
								}
							}

							if (!found) {
								continue;
							}

							ChatListItem item = new ChatListItem();
							item.partnerId = hotel.id;
							item.partnerName = hotel.name;
							long timestamp = hotel.timestamp;
							// A timestamp of 0 or below, or zero messages, gives the "no messages"
							// text; otherwise the subtitle is the time as "yyyy-MM-dd HH:mm", a
							// newline, then the unread label and count.
							if (timestamp <= 0 || chatDB.getNbrOfMessagesInHotel(hotel.id) == 0) {
								item.subtitle = getString(R.string.chat_no_messages);
							} else {
								item.subtitle = formatter.format(timestamp) + "\n" + getString(R.string.chat_unread_messages)
										+ " " + chatDB.getUnreadMessagesInHotel(hotel.id);
							}

							list.add(item);
						} catch (Exception e) {
							Logger2.error("ChatStartActivity", "Exception!!!", e);
						}
					}


					// The screen size class becomes the adapter's sizeMode, and the toolbar button
					// size and padding drive its arrow sizing.
					adapter = new ChatPartnersAdapter(this, list, R.layout.item_chat_hotel, screenSizeClass, toolbarButtonSize, toolbarButtonPadding);

					// A grid with a span count of 1 lays rows out as a single column.
					LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
					layoutManager.setSmoothScrollbarEnabled(false);

					recyclerView = findViewById(R.id.recyclerView);
					recyclerView.setNestedScrollingEnabled(false);

					recyclerView.setLayoutManager(layoutManager);
					recyclerView.setAdapter(adapter);
				}
			} else {

				Map<String, String> cipherKeys = AppPreferences.instance.getJsonMap("cipherKeys");
				IdentifiedItem hotel = chatDB.getChatHotelById(hotelId);
				setupToolbar(String.format(getString(R.string.chat_chats_of_partner), hotel.name));

				List<String> roomsInfoByHotelId = chatDB.getRoomsInfoByHotelId(hotelId);

				for (String roomInfo1 : roomsInfoByHotelId) {

					try {
						// Room id, room name and last message time, separated by "@@"
						String[] roomInfo = roomInfo1.split("@@");

						// Index 0 is the room id; a string with fewer than three parts throws and
						// is caught below, so that room is skipped.
						DataItem chatRoom = chatDB.getChatRoomById(roomInfo[0]);
						if (chatRoom.extra == null) {
							continue;
						}

						String id = chatRoom.id;
						if (cipherKeys.get(id) == null) {
							continue;
						}

						ChatListItem item = new ChatListItem();
						item.partnerId = roomInfo[0];
						item.partnerName = roomInfo[1];
						String timestampStr = roomInfo[2];
						// Compared as text first; any other value goes through parseLong, and a
						// non-numeric value throws and drops the room.
						if (timestampStr.equals("0") || chatDB.getNbrOfMessagesInRoom(roomInfo[0]) == 0) {
							item.subtitle = getString(R.string.chat_no_messages);
						} else {
							long timestamp = Long.parseLong(timestampStr);
							item.subtitle = formatter.format(timestamp) + "\n" + getString(R.string.chat_unread_messages)
									+ " " + chatDB.getUnreadMessagesInRoom(roomInfo[0]);
						}

						list.add(item);


					} catch (Exception e) {
						Logger2.error("ChatStartActivity", "Exception!!!", e);
					}
				}

				// Two or more rooms are shown as a list; exactly one opens its messages directly;
				// with none, no adapter is set.
				if (list.size() > 1) {
					adapter = new ChatPartnersAdapter(this, list, R.layout.item_chat_hotel, screenSizeClass, toolbarButtonSize, toolbarButtonPadding);

					LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
					layoutManager.setSmoothScrollbarEnabled(false);

					recyclerView = findViewById(R.id.recyclerView);
					recyclerView.setNestedScrollingEnabled(false);

					recyclerView.setLayoutManager(layoutManager);
					recyclerView.setAdapter(adapter);

				} else if (list.size() == 1) {
					// hotelId is cleared before the single room's messages screen is opened.
					hotelId = null;

					String roomId = list.get(0).partnerId;
					if (roomId != null) {
						Intent intent = new Intent(this, CustomHolderMessagesActivity.class);
						intent.putExtra("roomId", roomId);
						startActivity(intent);
						// Finishing removes this one-row screen, so back from the messages screen
						// does not return to it.
						finish();
					}
				}

			}
		}
	}

	@Override
	public void onValueChosen(View view, String id) {
		if (view == null)
			return;

		if (id == null)
			return;

		Intent intent;
		if (hotelId == null) {
			intent = new Intent(this, ChatStartActivity.class);
			intent.putExtra("hotelIdExtras", id);
		} else {
			intent = new Intent(this, CustomHolderMessagesActivity.class);
			intent.putExtra("roomId", id);
		}
		startActivity(intent);
	}

	// Builds the list of partners with a chat and hides the loading spinner
	static public void populateHotelList(ChatStartActivity activity) {

		// When the activity is stopped, list building is skipped, but the spinner below is still
		// hidden.
		if (!activity.stopped) {
			synchronized (activity) {
				CardView profileCV = activity.findViewById(R.id.profileCV);
				// The profile card is looked up first; if it is missing, no list is built.
				if (profileCV != null) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

					Map<String, String> cipherKeys = AppPreferences.instance.getJsonMap("cipherKeys");

					List<ChatListItem> list = new ArrayList<>();

					ArrayList<IdentifiedItem> hotels = activity.chatDB.getAllAllowedHotels();
					ArrayList<IdentifiedItem> hotels1 = new ArrayList<>();
					for (IdentifiedItem hotel : hotels) {
						DataItem chatRoom = activity.chatDB.getChatRoomById(hotel.id);
						if (chatRoom.extra != null) {
							String id = chatRoom.id;
							if (cipherKeys.get(id) != null) {
								hotels1.add(hotel);
							}
						}
					}

					profileCV.setVisibility(View.VISIBLE);
					profileCV.invalidate();

					for (IdentifiedItem hotel : hotels1) {
						try {
							boolean found = false;
							List<DataItem> chatRooms2 = activity.chatDB.getChatRoomsByHotelIdAndOwnerId(hotel.id, null);
							for (DataItem chatRoom2 : chatRooms2) {
								if (chatRoom2.extra == null) {
									continue;
								}
								String id = chatRoom2.id;
								if (cipherKeys.get(id) != null) {
									found = true;
									break;
								}
							}

							if (!found) {
								continue;
							}

							ChatListItem item = new ChatListItem();
							item.partnerId = hotel.id;
							item.partnerName = hotel.name;
							long timestamp = hotel.timestamp;
							if (timestamp <= 0 || activity.chatDB.getNbrOfMessagesInHotel(hotel.id) == 0) {
								item.subtitle = activity.getString(R.string.chat_no_messages);
							} else {
								item.subtitle = formatter.format(timestamp) + "\n" + activity.getString(R.string.chat_unread_messages)
										+ " " + activity.chatDB.getUnreadMessagesInHotel(hotel.id);
							}

							list.add(item);
						} catch (Exception e) {
							Logger2.error("ChatStartActivity", "Exception!!!", e);
						}
					}


					activity.setupToolbar(activity.getString(R.string.chat_partners_with_chat));
					activity.adapter = new ChatPartnersAdapter(activity.activity, list, R.layout.item_chat_hotel, AGActionBarActivity.screenSizeClass, activity.toolbarButtonSize, activity.toolbarButtonPadding);

					LinearLayoutManager layoutManager = new GridLayoutManager(activity.activity, 1);
					layoutManager.setSmoothScrollbarEnabled(false);

					activity.recyclerView = activity.findViewById(R.id.recyclerView);
					activity.recyclerView.setNestedScrollingEnabled(false);

					activity.recyclerView.setLayoutManager(layoutManager);
					activity.recyclerView.setAdapter(activity.adapter);

					// Marks the list as built, so a later onStart rebuilds it from the database
					// instead of waiting for another load.
					activity.offlineMode = true;
				}
			}
		}

		// The spinner is hidden whether or not the list was built.
		if(activity.spinnerLayout != null) {
			activity.spinnerLayout.setVisibility(View.GONE);
			activity.spinnerLayout.invalidate();
		}
	}

	public void newRoom(View view) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back navigation uses the reverse slide animations.
		overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
	}

	@Override
	public void onStop() {
		super.onStop();
		// After a stop, the next onStart rebuilds the partner list locally and any pending
		// populateHotelList call skips its work.
		offlineMode = true;
		stopped = true;
	}

	/**
	 * At room level the current hotelId is passed on to the profile screen; at partner level no
	 * extra is added.
	 */
	public void openMyProfile(View v) {
		Intent intent = new Intent(this, ChatUserProfileActivity.class);
		if (hotelId != null)
			intent.putExtra("hotelIdExtras", hotelId);
		startActivity(intent);
	}
}
