/*
 * Shows the health menu screen: a single-column RecyclerView with a header row and three tappable
 * rows, plus an optional services list fragment placed in serviceListContainer. onCreate builds
 * HealthItem objects, stores them by key in healthItemsByKey and passes the visible ones to
 * HealthItemAdapter. Each bound cell carries its item key as its view tag. A tap goes through
 * ItemViewHolder.onClick, which drops clicks that come within two seconds of the previous one and
 * passes the tag to onValueChosen, where the key selects a browser page or another activity. Back
 * closes a visible services list before it leaves the screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;

import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.media.GeneralUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelInfoStartHealthActivity extends AGActionBarActivity implements ViewTextCallback {

    /**
     * Every item built in onCreate is registered here by key, including "mytrace", which is left
     * out of the adapter list; the header is stored under "header".
     */
    public Map<String, HealthItem> healthItemsByKey = new HashMap<>();

    /**
     * Called from a cell click with the cell's tag as key. A null view or key, "mytrace" and any
     * unknown key do nothing. Each of the other keys either opens a browser intent or starts an
     * in-app activity.
     */
    @Override
    public void onValueChosen(final View view, final String key) {

        if (view != null && key != null && !key.equals("mytrace")) {

            Intent intent = null;

            // The current language code is appended to the site address, so each language opens
            // its own page.
            if (key.equals("site")) {
                String url = "https://www.health-partner.example/" + AppPreferences.instance.getCurrentLanguage();
                intent = new Intent(Intent.ACTION_VIEW, GeneralUtils.parseUri(url));
            } else
            if (key.equals("mysafety")) {
                // In-app screens start and return at once, so they skip the slide transition used
                // for browser pages below.
                intent = new Intent(this, HotelInfoSelfProtectionMainActivity.class);
			    startActivity(intent);
                return;
            } else
            if (key.equals("myfootprint")) {
                intent = new Intent(this, MyFootprintActivity.class);
			    startActivity(intent);
                return;
            } else if (key.equals("covid")) {
                String url = "https://www.mittellaendische.ch/covid-19-analysen-von-prof-dr-med-dr-h-c-max-peter-muster/covid-19-englische-version";

                // The English page is the default; "ru" and "de" replace it, and any other
                // language keeps the default.
                if (AppPreferences.instance.getCurrentLanguage().equals("ru")) {
                    url = "https://newtimes.ru/articles/detail/193555";
                }
                if (AppPreferences.instance.getCurrentLanguage().equals("de")) {
                    url = "https://www.mittellaendische.ch/covid-19-analysen-von-prof-dr-med-dr-h-c-max-peter-muster/covid-19-update-von-prof-max-p-muster/";
                }
                intent = new Intent(Intent.ACTION_VIEW, GeneralUtils.parseUri(url));
            } else {
                return;
            }

            // Only reached for the browser intents ("site" and "covid"); the move_in and move_out
            // animations apply to those alone.
            startActivity(intent);
            overridePendingTransition(R.anim.move_in, R.anim.move_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Refreshes the shared static metrics before the adapter reads displayMetrics for its
        // width and density values.
        AGActionBarActivity.displayMetrics = getResources().getDisplayMetrics();

        setContentView(R.layout.activity_hotel_start_health);

        // On first creation the services fragment is built here. After recreation the retained
        // instance already exists and is only looked up by tag in the else branch.
        if (savedInstanceState == null) {
	        File serviceListCaheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
            // The services list is skipped only when the cache file is missing or empty and there
            // is also no mobile data connection. A non-empty cache alone is enough to add the
            // fragment offline.
            if (!(serviceListCaheFile.exists() && serviceListCaheFile.length() != 0) && !AppState.isMobileDataConnected()) {
                // no cached services list and no connection
                showServicesButton = false;
            } else {
                serviceListFragment = new CommonServicesListFragment();

                serviceListFragment.activity = this;

                // Retaining the instance keeps the fragment across configuration changes, which is
                // why the else branch can find it again by tag.
                serviceListFragment.setRetainInstance(true);
                serviceListFragment.cacheFile = serviceListCaheFile;

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The tag "777" must match the lookup in the restore branch below.
                fragmentTransaction.add(R.id.serviceListContainer, serviceListFragment, "777");
                fragmentTransaction.commit();
            }
        } else {
            try {
                // If no fragment was added on first creation, the lookup gives null and the
                // assignment throws. The empty catch absorbs this, leaving serviceListFragment
                // null, and onBackPressed checks for that.
                serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                serviceListFragment.activity = this;
            } catch (Exception e) {}
        }

        setupToolbar(getResources().getString(R.string.protect_your_health));

        // The list order is the display order: header, "site", "mysafety", "covid".
        List<HealthItem> items = new ArrayList<>();

        HealthItem item = null;

        item = new HealthItem();
        item.viewType = 1;
        healthItemsByKey.put("header", item);
        items.add(item);

        item = new HealthItem();
        item.key = "site";
        item.title = getResources().getString(R.string.your_body);
        healthItemsByKey.put(item.key, item);
        items.add(item);

        // registered by key only, not shown in the list
        item = new HealthItem();
        item.key = "mytrace";
        item.title = getResources().getString(R.string.my_trace);
        // Because onValueChosen ignores "mytrace", this entry is only reachable through
        // healthItemsByKey.
        healthItemsByKey.put(item.key, item);

        item = new HealthItem();
        item.key = "mysafety";
        item.title = getResources().getString(R.string.my_safety);
        healthItemsByKey.put(item.key, item);
        items.add(item);

        item = new HealthItem();
        item.key = "covid";
        item.title = "COVID-19";
        healthItemsByKey.put(item.key, item);
        items.add(item);

        // screenSizeClass becomes the adapter's marginLevel. The width is given in dp (pixels
        // divided by density), and gridSpacingDp is the padding taken off each side when the arrow
        // is sized.
        HealthItemAdapter adapter = new HealthItemAdapter(this, items, R.layout.item_self_protection, AGActionBarActivity.screenSizeClass, displayMetrics.widthPixels / displayMetrics.density, gridSpacingDp);

        // A span count of 1 makes the grid a single column.
        GridLayoutManager llm = new GridLayoutManager(this, 1);
		llm.setSmoothScrollbarEnabled(false);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Records this screen as the last page visited when it is destroyed.
        AppPreferences.instance.setLastPageIdValue("class:.hotels.HotelInfoStartHealthActivity");
	}

    @Override
    public void onBackPressed() {

        FrameLayout serviceListContainer = (FrameLayout) findViewById(R.id.serviceListContainer);

        // Back only hides the services list when the fragment exists, its view is showing and the
        // container is present. In every other case the activity closes with the back animation.
        if (serviceListFragment != null && serviceListFragment.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE && serviceListContainer != null) {
            hideServiceList();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }

    /**
     * A row of the health list. viewType 1 selects the header layout and binding, and key is the
     * tag routed to onValueChosen.
     */
    public static class HealthItem {
        public String key;
        public String title;
        public int viewType = 0; //0 - default, 1 - header
    }

    public static class HealthItemAdapter extends RecyclerView.Adapter<HealthItemAdapter.ItemViewHolder> {

        /**
         * This field is shared by all holders of one adapter, so the two-second guard covers taps
         * on different cells, not only repeats on the same cell.
         */
        public long lastClickTime;
        public List<HealthItem> items;
        public Activity activity;
        public Integer layoutId;
        public DisplayMetrics displayMetrics;
        public float width;

        @Override
        public int getItemViewType(int position) {
            // The item's viewType is returned unchanged, so onCreateViewHolder and the holder
            // constructor both branch on 1 for the header.
            return items.get(position).viewType;
        }

        public int marginLevel;
        public float padding;

        /**
         * marginLevel picks the gap between cells (0, 1 or 2). width and padding are in dp and are
         * used only when marginLevel is above 0.
         */
        public HealthItemAdapter (Activity activity, List<HealthItem> items, int layoutId, int marginLevel, float width, float padding) {

            this.activity = activity;
            this.items = items;
            this.layoutId = layoutId;

            Resources resources = this.activity.getResources();
            displayMetrics = resources.getDisplayMetrics();
            int deviceWidth = displayMetrics.widthPixels;

            this.marginLevel = marginLevel;
            this.width = width;
            this.padding = padding;
        }

        @Override
        public HealthItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Header rows use a fixed header layout. All other rows use the layoutId passed in.
            if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_load_partner_header, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            }

            HealthItemAdapter.ItemViewHolder holder = new ItemViewHolder(view, viewType);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            try {
                final HealthItem item = items.get(position);

                if (item.viewType == 1) {

                    // A header holder only has headerText set. The container is hidden and its top
                    // margin zeroed, and nothing else is bound.
                    LinearLayout pleaseSelectText_LL = (LinearLayout) holder.itemView.findViewById(R.id.pleaseSelectText_LL);
                    ViewGroup.LayoutParams pleaseSelectText_LL_params = pleaseSelectText_LL.getLayoutParams();

                    holder.headerText.setVisibility(View.GONE);
                    ((ViewGroup.MarginLayoutParams) pleaseSelectText_LL_params).topMargin = 0;

                } else {

                    // The click handler reads this tag to find which item was chosen.
                    holder.cell.setTag(item.key);

                    ViewGroup.MarginLayoutParams cellParams = (ViewGroup.MarginLayoutParams) holder.cell.getLayoutParams();
                    cellParams.bottomMargin = 0;
                    // Position 0 gets no gap. In this screen's list position 0 is the header, so
                    // every cell gets the level gap.
                    if (position > 0) {
                        int rightMargin = 0;

                        if (marginLevel == 0) {
                            rightMargin = (int) (18f * displayMetrics.density);
                        } else if (marginLevel == 1) {
                            rightMargin = (int) (28f * displayMetrics.density);
                        } else if (marginLevel == 2) {
                            rightMargin =(int) (34f * displayMetrics.density);
                        }

                        // The level gap in dp is scaled by density. For example, marginLevel 1 at
                        // density 2 gives 28 × 2 = 56 px below the cell. A marginLevel other than
                        // 0, 1 or 2 leaves the gap at 0.
                        cellParams.bottomMargin = rightMargin;
                    }

                    // Needed so the margin change on the existing params takes effect on a
                    // recycled view.
                    holder.cell.requestLayout();

                    holder.titleText.setText(item.title);
                    holder.arrowLayout.setVisibility(View.VISIBLE);

                    holder.cell.setOnClickListener(holder);

                    holder.dateText.setVisibility(View.GONE);
                    holder.descriptionText.setVisibility(View.GONE);
                    
                    // The arrow is sized from the content width in pixels: the arrow's width is
                    // that value divided by 1.75, and its height is the full value. For example,
                    // width 400 dp, padding 16 dp and density 2 give (400 − 32) × 2 = 736, which
                    // makes the arrow 420 × 736 px.
                    if (marginLevel > 0) {
                        float deviceWidth = (width - padding * 2f) * displayMetrics.density;
                        int leftWidth = (int)(deviceWidth / 1.75f);
                        int rightWidth = (int)(deviceWidth);
                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(leftWidth, rightWidth);

                        holder.arrow.setLayoutParams(lparams);
                    }
                }
            } catch (Exception e) {
                // Any binding failure is logged and the row is left as it was, so one bad row does
                // not stop the list.
                Logger2.error("HotelInfoStartHealthActivity", "Exception!!!", e);
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * The fields set depend on the view type: header holders only have headerText, and cell
         * holders have the rest.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView headerText;
            public CardView cell;
            public TextView dateText;
            public TextView titleText;
            public TextView descriptionText;
            public ImageView arrow;
            public LinearLayout arrowLayout;

            public ItemViewHolder(View itemView, int viewType) {
                super(itemView);

                if (viewType == 1) {
                    headerText = (TextView) itemView.findViewById(R.id.pleaseSelectText);
                } else {
                    cell = (CardView) itemView.findViewById(R.id.cell);
                    arrow = (ImageView) itemView.findViewById(R.id.arrow);
                    titleText = (TextView) itemView.findViewById(R.id.itemTitle);
                    dateText = (TextView) itemView.findViewById(R.id.itemDate);
                    descriptionText = (TextView) itemView.findViewById(R.id.itemDescription);
                    arrowLayout = (LinearLayout) itemView.findViewById(R.id.arrow_LL);
                    LinearLayout left_LL = (LinearLayout)itemView.findViewById(R.id.left_LL);
                    LinearLayout cell_LL = (LinearLayout)itemView.findViewById(R.id.cell_LL);
                }
            }

            @Override
            public void onClick(View v) {
                // Views without a tag, such as the header, are ignored.
                if (v != null && v.getTag() != null) {
                    long now = System.currentTimeMillis();
                    // ignore repeated clicks within two seconds
                    if ((now - lastClickTime) < 2000) {
                        return;
                    }
                    lastClickTime = now;

                    Context context = v.getContext();
                    // Taps are only forwarded when the view's context is this activity itself; any
                    // other context drops the tap silently.
                    if (context instanceof HotelInfoStartHealthActivity) {
                        HotelInfoStartHealthActivity That = (HotelInfoStartHealthActivity) context;
                        That.onValueChosen(v, (String) v.getTag());
                    }
                }
            }

        }
    }
}
