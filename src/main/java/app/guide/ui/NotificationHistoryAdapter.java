/*
 * RecyclerView adapter for a notification history list, grouped by owner or by month.
 * getItemViewType returns each entry's GUI view type: type 1 inflates a header layout, and every
 * other type inflates itemLayoutResId. In bindNotification, type 2 entries become group title
 * rows, showing owner info or a month and year. Other non-header types become notification cards
 * that are shown only while isExpanded is true. The constructor maps the app's current language to
 * a Locale for date formatting, with its own month-name table for "ru". A click on a card builds a
 * key from the entry's fields and passes it to the hosting activity.
 */
package app.guide.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppPreferences;

import com.cyrotia.audioguide.data.hotels.NotificationHistoryData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoNotificationsHistoryActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;

import logging.Logger2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NotificationHistoryAdapter extends RecyclerView.Adapter {

    /** Notifications the adapter works on. */
    public List<NotificationHistoryData> notifications;

    /** Layout resource id of a notification item. */
    public Integer itemLayoutResId;

    /** The activity which uses this adapter. */
    public Activity activity;

    /** The display metrics of the app. */
    public DisplayMetrics dm;

    /**
     * When 0, cards get 12dp margins; any other value gives 18dp.
     */
    public int compact;

    /** Calendar used to resolve month and year of a notification group. */
    public Calendar cal;

    /**
     * Read once in the constructor, so a later change of language is not picked up by this
     * adapter.
     */
    public String languageCode;

    public Locale locale;

    /**
     * Must not be null for non-header rows, because equals is called on it; "ownerId" and "month"
     * are the values the binder handles.
     */
    public String groupBy;

    /**
     * Keyed by language code, each value holding 12 month names indexed like Calendar.MONTH.
     */
    public Map<String,String[]> monthNames;


    /**
     * Inner class which represents a ViewHolder instance for our RecyclerView.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView headerText;
        public TextView hotelNameText;
        public TextView notificationTitleText;
        public TextView notificationDateText;

        public CardView cv;
        public LinearLayout cellLL;
        public TextView groupTitleText;
        public NotificationHistoryData notification;

        /**
         * Type 1 holders only hold the header text; all other holders hold the card views and
         * handle card clicks.
         */
        public NotificationViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == 1) {
                headerText = (TextView) itemView.findViewById(R.id.pleaseSelectText);
            } else {

                LinearLayout mainLL = itemView.findViewById(R.id.mainLL);

                cv = (CardView) itemView.findViewById(R.id.cell);
                cellLL = (LinearLayout) itemView.findViewById(R.id.cellLL);
                // Before Lollipop the card's rounded corners are removed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    cv.setRadius(0);
                }
                groupTitleText = (TextView) itemView.findViewById(R.id.groupTitle);
                hotelNameText = (TextView) itemView.findViewById(R.id.hotelName);
                notificationTitleText = (TextView) itemView.findViewById(R.id.notificationTitle);
                notificationDateText = (TextView) itemView.findViewById(R.id.notificationDate);

                cv.setOnClickListener(this);
            }
        }

        /**
         * The key is guiType:ownerId:month:id; for type 3, owner 7, month 0 and id 42 it is
         * "3:7:0:42".
         */
        public void onClick(View view) {

            Activity a = activity;
            String key = this.notification.getGuiViewType() + ":" + this.notification.getOwnerId() + ":" +
                    this.notification.getMonth() + ":" + this.notification.getId();

            // The history activity gets the key; any other host must implement ViewTextCallback
            // and gets an empty string.
            if (a instanceof HotelInfoNotificationsHistoryActivity) {
                HotelInfoNotificationsHistoryActivity hotelInfoNotificationsHistoryActivity = (HotelInfoNotificationsHistoryActivity) a;
                hotelInfoNotificationsHistoryActivity.onValueChosen(view, key);
            }
            else {
                ((ViewTextCallback) a).onValueChosen(view, "");
            }

        }
    }

    /**
     * Fills one row by its GUI view type. Exceptions are logged and swallowed, which can leave a
     * row only partly filled.
     */
    private void bindNotification(@NonNull NotificationViewHolder viewHolder, int pos) {
        try {

            int guiType = this.notifications.get(pos).getGuiViewType();
            if (guiType == 1) {
                viewHolder.headerText.setText(this.activity.getResources().getString(R.string.push_notifications_header));
                // The header text is set and then hidden at once.
                viewHolder.headerText.setVisibility(View.GONE);
            }
            else {
                // Stored so that onClick can build the key from this entry.
                viewHolder.notification = this.notifications.get(pos);
                // layout params of cardview
                int margin = (int) (18 * dm.density);
                if (compact == 0) {
                    margin = (int) (12 * dm.density);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Cards get no top margin, so the gap between two cards is one bottom margin; only
                // position 0 also gets a top margin.
                params.setMargins(margin, 0, margin, margin);
                if (pos == 0) {
                    params.setMargins(margin, margin, margin, margin);
                }
                viewHolder.cv.setLayoutParams(params);

                // Screen size in dp; for 720x1280px at density 2 this is 360x640, which is above
                // the threshold below.
                float widthInDip = dm.widthPixels / dm.density;
                float heightInDip = dm.heightPixels / dm.density;

                // On screens narrower or lower than 340dp, the inner layout fills the width with
                // only a 6dp left margin.
                if (widthInDip < 340 || heightInDip < 340) {
                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params2.setMargins((int) (6.0f * dm.density), 0, 0, 0);
                    viewHolder.cellLL.setLayoutParams(params2);
                }

                // Types other than 2 are notification entries.
                if (this.notifications.get(pos).getGuiViewType() != 2) {
                    // The owner name is shown only when grouped by month; when grouped by owner,
                    // the group title row already shows the owner info.
                    viewHolder.hotelNameText.setVisibility(View.GONE);
                    if (this.groupBy.equals("month")) {
                        viewHolder.hotelNameText.setVisibility(View.VISIBLE);
                    }
                    viewHolder.hotelNameText.setText(viewHolder.notification.getOwnerInfo());
                    viewHolder.hotelNameText.setTypeface(null, Typeface.BOLD);

                    viewHolder.cv.setBackgroundColor(activity.getResources().getColor(R.color.color_path_marker));
                    viewHolder.groupTitleText.setVisibility(View.GONE);
                    viewHolder.notificationTitleText.setText(viewHolder.notification.getTitle());

                    // getUpdated is taken as milliseconds since the epoch and formatted like "5
                    // Mar 2021, Fri" in the chosen locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, E", locale);
                    viewHolder.notificationDateText.setText(sdf.format(new Date(viewHolder.notification.getUpdated())));
                    // Collapsed entries hide their card, and the item's activated state follows
                    // the expanded flag.
                    viewHolder.cv.setVisibility(viewHolder.notification.isExpanded() ? View.VISIBLE : View.GONE);
                    viewHolder.itemView.setActivated(viewHolder.notification.isExpanded());

                } else {
                    // Type 2 rows are group titles: owner info when grouped by owner, month and
                    // year when grouped by month, and left as they are for any other groupBy.
                    if (this.groupBy.equals("ownerId"))
                        viewHolder.groupTitleText.setText(viewHolder.notification.getOwnerInfo());
                    else if (this.groupBy.equals("month")) {
                        // getMonth is taken as milliseconds; the calendar supplies the month index
                        // and year for the "ru" table.
                        cal.setTime(new Date(viewHolder.notification.getMonth()));
                        String modString = new SimpleDateFormat("MMMM yyyy", locale)
                                .format(new Date(viewHolder.notification.getMonth()));
                        // For "ru" the formatted text is replaced by the table name plus the year;
                        // month index 2 picks the table's third name.
                        if (languageCode.equals("ru")) {
                            modString = monthNames.get(languageCode)[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR);
                        }
                        viewHolder.groupTitleText.setText(modString);
                    }
                    // Group rows show only the title, so the notification title and date are
                    // hidden.
                    viewHolder.notificationTitleText.setVisibility(View.GONE);
                    viewHolder.notificationDateText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Logger2.error("HotelInfoNotificationsHistoryRecyclerAdapter", "Exception!" ,e);
        }
    }

    /**
     * Constructor for this adapter.
     * @param activity               - the activity which uses this adapter
     * @param notifications          - the notifications to display in the list
     * @param  itemLayoutResId      - item layout resource id
     * @param  compact          - item compact
     * @param  groupBy          - group by: ownerId or month
     */
    public NotificationHistoryAdapter(Activity activity, List<NotificationHistoryData> notifications, int itemLayoutResId, int compact, String groupBy) {

        this.activity = activity;
        this.groupBy = groupBy;
        this.notifications = notifications;
        this.itemLayoutResId = itemLayoutResId;

        // Display metrics are read once; their density scales the margins set in bindNotification.
        dm = activity.getResources().getDisplayMetrics();
        double width = dm.widthPixels;

        this.compact = compact;

        // init language-dependent date functions
        cal = Calendar.getInstance();

        this.languageCode = AppPreferences.instance.getCurrentLanguage();
        // Unknown language codes fall back to English; "es" and "ru" get a Locale built from
        // language and country.
        switch (this.languageCode) {
            case "en":
                this.locale = Locale.ENGLISH; break;
            case "de":
                this.locale = Locale.GERMANY; break;
            case "fr":
                this.locale = Locale.FRANCE; break;
            case "it":
                this.locale = Locale.ITALY; break;
            case "es":
                this.locale = new Locale("es","ES"); break;
            case "ru":
                this.locale = new Locale("ru","RU"); break;
            default:
                this.locale = Locale.ENGLISH;
        }

        // Stores names of months translations for different languages
        this.monthNames = new HashMap<>();

        // Russian month names
        this.monthNames.put("ru", new String[]{"Январь","Февраль","Март","Апрель","Май","Июнь","Июль","Август",
                "Сентябрь","Октябрь","Ноябрь","Декабрь"});

    }

    @Override
    public int getItemCount() {
        // notifications must not be null; header entries are counted as rows too.
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The cast holds because onCreateViewHolder only creates NotificationViewHolder instances.
        NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
        bindNotification(notificationViewHolder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typePosition) {
        LayoutInflater inflater = null;
        View view = null;
        inflater = LayoutInflater.from(parent.getContext());
        // Type 1 gets the header layout; every other type gets itemLayoutResId.
        if (typePosition == 1) {
            view = inflater.inflate(R.layout.item_city_load_partner_header, parent, false);
        } else {
            view = inflater.inflate(this.itemLayoutResId, parent, false);
        }


        return new NotificationViewHolder(view, typePosition);
    }

    /**
     * The entry's GUI view type decides both the layout and how bindNotification fills the row.
     */
    public int getItemViewType(int position) {

        NotificationHistoryData notification = this.notifications.get(position);

        return notification.getGuiViewType();
    }
}
