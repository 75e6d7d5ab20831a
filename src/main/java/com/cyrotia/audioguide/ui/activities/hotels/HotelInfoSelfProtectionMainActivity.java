/*
 * Shows the self-protection menu, a one-column list of three fixed entries (settings, reminders,
 * pills), and routes taps to the next screen. Mobile data may be connected while the intro-seen
 * set in preferences still lacks this screen's key. In that case onCreate opens the intro page
 * instead and finishes. Otherwise onCreate attaches or re-binds the shared services list fragment
 * and builds the entries into both the adapter's list and itemsByTopic. Each card is tagged with
 * its topic, so a tap reaches onValueChosen through the view holder. onValueChosen opens the pills
 * screen for "pills", or HotelInfoSelfProtectionActivity with the topic and title.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;

import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class HotelInfoSelfProtectionMainActivity extends AGActionBarActivity implements ViewTextCallback {
    /**
     * Keyed by topic, so onValueChosen can turn the tag string from a tapped card back into that
     * entry's title; onCreate fills it in step with the displayed list.
     */
    public Map<String, SelfProtectionItem> itemsByTopic;

    public HotelInfoSelfProtectionMainActivity() {
        itemsByTopic = new HashMap<String, SelfProtectionItem>();
    }

    @Override
    public void onValueChosen(View view, String valueId) {
        // A null view, a null value and the "contacts" topic all end here without opening
        // anything.
        if (view == null || valueId == null) {
            return;
        }
        if (valueId.equals("contacts")) {
            return;
        }

        Intent intent = null;
        // "pills" opens its own screen with no extras. Any other topic, for example "settings",
        // opens HotelInfoSelfProtectionActivity with topic "settings" and the title stored for it.
        // A topic reaching the else branch must be a key in itemsByTopic, because its title is
        // read from the map.
        if (valueId.equals("pills")) {
            intent = new Intent(this, HotelInfoSelfProtectionPillsActivity.class);
        } else {
            intent = new Intent(this, HotelInfoSelfProtectionActivity.class);
            Bundle b = new Bundle();
            b.putString("topic", valueId);
            b.putString("title", itemsByTopic.get(valueId).title);
            intent.putExtras(b);
        }
        startActivity(intent);
    }

    /**
     * One menu row. This file sets only topic and title; date and description add extra lines to
     * the card only when non-null.
     */
    public static class SelfProtectionItem {
        public String topic;
        public String title;
        public String date;
        public String description;
        public String extraText;
        public String extraInfo;
    }

    /**
     * Binds SelfProtectionItem rows into cards. sizeMode selects the vertical spacing and whether
     * the arrow icon is resized, and availableWidth and horizontalPadding feed that resize.
     * lastClickTime belongs to the adapter, not to a holder, so one tap guard covers the whole
     * list.
     */
    public static class SelfProtectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public long lastClickTime;
        public List<SelfProtectionItem> items;
        public Integer layoutResId;
        public DisplayMetrics displayMetrics;
        public int sizeMode;
        public float availableWidth;
        public float horizontalPadding;

        public SelfProtectionAdapter(Activity activity, List<SelfProtectionItem> list, int rowLayout, final int sizeMode, final float width, final float padding) {
            this.items = list;
            this.layoutResId = rowLayout;
            this.displayMetrics = activity.getResources().getDisplayMetrics();
            int screenWidth = this.displayMetrics.widthPixels;
            this.sizeMode = sizeMode;
            this.availableWidth = width;
            this.horizontalPadding = padding;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses view type 0, so one layout serves all rows; a null item fails here
            // with a NullPointerException.
            Objects.requireNonNull(items.get(position));
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
            // attachToRoot is false because RecyclerView attaches the inflated row itself.
            View mView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
            SelfProtectionViewHolder vh = new SelfProtectionViewHolder(mView);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            SelfProtectionViewHolder holder = (SelfProtectionViewHolder) viewHolder;
            try {
                SelfProtectionItem item = items.get(pos);
                holder.card.setTag(item.topic);
                ViewGroup.MarginLayoutParams pars = (ViewGroup.MarginLayoutParams) holder.card.getLayoutParams();
                pars.bottomMargin = 0;
                int verticalSpace = 0;
                // Spacing is given in dp and scaled by density. sizeMode 0, 1 and 2 give 18, 28
                // and 34 dp; for example, 28 dp at density 2.0 is 56 px. Any other mode leaves the
                // bottom margin at 0.
                if (sizeMode == 0) {
                    verticalSpace = (int) (18.0f * displayMetrics.density);
                } else if (sizeMode == 1) {
                    verticalSpace = (int) (28.0f * displayMetrics.density);
                } else if (sizeMode == 2) {
                    verticalSpace = (int) (34.0f * displayMetrics.density);
                }
                pars.bottomMargin = verticalSpace;
                // Only the first card gets a top margin, so the gap above the list matches the
                // gaps between cards.
                if (pos == 0) {
                    pars.topMargin = verticalSpace;
                }
                holder.card.requestLayout();
                holder.titleText.setText(item.title);
                holder.arrowLayout.setVisibility(View.VISIBLE);
                holder.card.setOnClickListener(holder);
                // Both optional lines are reset to GONE before being shown conditionally, because
                // recycled holders can still show a previous row's text.
                holder.dateText.setVisibility(View.GONE);
                if (item.date != null) {
                    holder.dateText.setText(item.date);
                    holder.dateText.setVisibility(View.VISIBLE);
                }
                holder.descriptionText.setVisibility(View.GONE);
                if (item.description != null) {
                    holder.descriptionText.setText(item.description);
                    holder.descriptionText.setVisibility(View.VISIBLE);
                }
                // When sizeMode is above 0, the arrow size comes from the given width minus
                // padding on both sides, in dp, scaled by density. For example, width 60, padding
                // 5 and density 2 give (60 - 10) * 2 = 100 px tall and 100 / 1.75 ≈ 57 px wide.
                if (sizeMode > 0) {
                    float layoutWidth = (this.availableWidth - (this.horizontalPadding * 2.0f)) * this.displayMetrics.density;
                    float arrowWidth = layoutWidth / 1.75f;
                    LinearLayout.LayoutParams icPars = new LinearLayout.LayoutParams((int) arrowWidth, (int) layoutWidth);
                    holder.arrowIcon.setLayoutParams(icPars);
                }
            } catch (Exception e) {
                // A failure anywhere in binding is logged and leaves the row partly bound instead
                // of stopping the list.
                Logger2.error("HotelInfoSelfProtectionMainActivity", "Exception!!!", e);
            }
        }

        public class SelfProtectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public CardView card;
            public ImageView arrowIcon;
            public TextView titleText;
            public TextView dateText;
            public TextView descriptionText;
            public LinearLayout arrowLayout;

            public SelfProtectionViewHolder(View itemView) {
                super(itemView);
                card = (CardView) itemView.findViewById(R.id.cell);
                arrowIcon = (ImageView) itemView.findViewById(R.id.arrow);
                titleText = (TextView) itemView.findViewById(R.id.itemTitle);
                dateText = (TextView) itemView.findViewById(R.id.itemDate);
                descriptionText = (TextView) itemView.findViewById(R.id.itemDescription);
                arrowLayout = (LinearLayout) itemView.findViewById(R.id.arrow_LL);
                LinearLayout leftLayout = (LinearLayout) itemView.findViewById(R.id.left_LL);
            }

            @Override
            public void onClick(View v) {
                // Only views carrying a tag are handled; onBindViewHolder sets each card's tag to
                // its topic.
                if (v == null || v.getTag() == null)
                    return;
                // ignore repeated taps within two seconds
                long now = System.currentTimeMillis();
                if (now - lastClickTime < 2000)
                    return;
                // Because the timestamp is stored on the adapter, a tap on any card within 2000 ms
                // of a tap on another card is ignored as well.
                lastClickTime = now;

                Context con = v.getContext();
                // The tap is forwarded only when the card's context is this activity itself;
                // otherwise it is dropped.
                if (con instanceof HotelInfoSelfProtectionMainActivity) {
                    ((HotelInfoSelfProtectionMainActivity) con).onValueChosen(v, (String) v.getTag());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_hotel_self_protection_main);
        // Copies the stored set into a new HashSet, because a set returned by
        // SharedPreferences.getStringSet must not be modified.
        Set<String> introHealthFilesSet = new HashSet<>(AppPreferences.instance.preferences.getStringSet("intro_health_files_set", new HashSet<>()));
        // the intro page is shown first while online until it has been seen
        if (AppState.isMobileDataConnected() && !introHealthFilesSet.contains(".hotels.HotelInfoSelfProtectionMainActivity")) {
            // The intro page receives this screen's key and its onboarding address. Finishing
            // removes this menu from the back stack, and transition (0, 0) switches screens
            // without animation.
            Intent intent = new Intent(this, HotelInfoIntroHealthActivity.class);
            Bundle b = new Bundle();
            b.putString("activityClassName", ".hotels.HotelInfoSelfProtectionMainActivity");
            String myUrl = "http://tours.example/rest/site/onboarding/5ed0c3290c0af6a300f3d4ff/";
            b.putString("url", myUrl);
            intent.putExtras(b);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            // On a fresh start, && binds tighter than ||. The fragment is therefore created when a
            // non-empty cache file exists, or when mobile data is connected. Otherwise
            // showServicesButton is turned off.
            if (savedInstanceState == null) {
                String servicesCacheFileName = "servicesCache.json";
                File serviceCacheFile = new File(AppState.getStoragePath() + File.separator + servicesCacheFileName);
                if (serviceCacheFile.exists() && serviceCacheFile.length() != 0 || AppState.isMobileDataConnected()) {
                    serviceListFragment = new CommonServicesListFragment();
                    serviceListFragment.activity = this;
                    // A retained fragment survives recreation. On a restored start it is found
                    // again by the tag "777", and only its activity reference is refreshed.
                    serviceListFragment.setRetainInstance(true);
                    serviceListFragment.cacheFile = serviceCacheFile;
                    FragmentManager fragmentMgr = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentMgr.beginTransaction();
                    fragmentTransaction.add(R.id.serviceListContainer, serviceListFragment, "777");
                    fragmentTransaction.commit();
                } else {
                    showServicesButton = false;
                }
            } else {
                try {
                    serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                    if (serviceListFragment != null) {
                        serviceListFragment.activity = this;
                    }
                } catch (Exception ex) {

                }
            }
            String activityTitle = "healthcare.example";
            setupToolbar(activityTitle == null ? "" : activityTitle);
            // Each entry goes into both the list and itemsByTopic under its topic, and the
            // insertion order sets the display order: settings, reminders, pills.
            List<SelfProtectionItem> items = new ArrayList<SelfProtectionItem>();
            SelfProtectionItem item = new SelfProtectionItem();
            item.topic = "settings";
            item.title = getResources().getString(R.string.my_self_settings);
            itemsByTopic.put(item.topic, item);
            items.add(item);

            item = new SelfProtectionItem();
            item.topic = "reminders";
            item.title = getResources().getString(R.string.incoming_reminders);
            itemsByTopic.put(item.topic, item);
            items.add(item);

            item = new SelfProtectionItem();
            item.topic = "pills";
            item.title = getResources().getString(R.string.pills_settings);
            itemsByTopic.put(item.topic, item);
            items.add(item);

            // screenSizeClass, toolbarButtonSize and toolbarButtonPadding become the adapter's
            // sizeMode, availableWidth and horizontalPadding.
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new SelfProtectionAdapter(this, items, R.layout.item_self_protection, screenSizeClass, toolbarButtonSize, toolbarButtonPadding);
            // A GridLayoutManager with a single span lays the cards out as a vertical list.
            LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
            layoutManager.setSmoothScrollbarEnabled(false);
            RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerView);
            rv.setNestedScrollingEnabled(false);
            rv.setLayoutManager(layoutManager);
            rv.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records this screen as the last page id when the activity is destroyed.
        AppPreferences.instance.setLastPageIdValue("class:.hotels.HotelInfoSelfProtectionMainActivity");
    }

    @Override
    public void onBackPressed() {
        FrameLayout fl = (FrameLayout) findViewById(R.id.serviceListContainer);
        // Back first closes the services list if its view is visible; only otherwise does the
        // activity close, with the back animation.
        if (serviceListFragment != null && serviceListFragment.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE && fl != null) {
            hideServiceList();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    /**
     * Reopens the intro page, flagged as started from a button, without finishing this menu, so
     * back returns here.
     */
    public void showHelp(View v) {
        Intent intent = new Intent(this, HotelInfoIntroHealthActivity.class);
        Bundle b = new Bundle();
        b.putString("activityClassName", ".hotels.HotelInfoSelfProtectionMainActivity");
        b.putBoolean("isFromButtonClick", true);
        String myUrl = "http://tours.example/rest/site/onboarding/5ed0c3290c0af6a300f3d4ff/";
        b.putString("url", myUrl);
        intent.putExtras(b);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
