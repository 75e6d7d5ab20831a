/*
 * Shows a one-column menu of three footprint entries (register a visit, my visitors, my visits)
 * and dispatches taps on them. onCreate builds the ServiceItem rows, each with a key and a
 * localized title, and hands them to ItemAdapter. The adapter tags each card with its item key. A
 * card tap passes through the view holder's two-second guard into onValueChosen, which branches on
 * that key. A services-list fragment is attached under tag "777" when cached service data or a
 * mobile connection is available, and the back button hides that list before it leaves the screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import app.settings.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFootprintActivity extends AGActionBarActivity implements ViewTextCallback {
  /**
   * Keyed by ServiceItem.key and filled in onCreate alongside the list the adapter receives.
   */
  public Map<String, ServiceItem> itemsByKey = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    displayMetrics = getResources().getDisplayMetrics();

    setContentView(R.layout.activity_hotel_self_protection_main);

    // Only a fresh start creates the fragment. After recreation the retained one is looked up by
    // its tag, so the container never gets a second copy.
    if (savedInstanceState == null) {
      File file = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
      // Parsed as (file exists and is non-empty) or connected. A zero-byte cache counts as
      // missing, but a connection alone is enough to add the list.
      if (file.exists() && file.length() != 0 || AppState.isMobileDataConnected()) {
        serviceListFragment = new CommonServicesListFragment();
        serviceListFragment.activity = this;
        // Retaining the instance keeps the fragment across configuration changes, which is why the
        // else branch only points its activity reference at the new activity.
        serviceListFragment.setRetainInstance(true);
        serviceListFragment.cacheFile = file;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.add(R.id.serviceListContainer, serviceListFragment, "777");
        ft.commit();
      } else {
        // With neither cached data nor a connection, no fragment is added and the services button
        // is switched off.
        showServicesButton = false;
      }
    } else {
      try {
        // If nothing carries the tag, the lookup yields null and the next line throws. The empty
        // catch swallows that, leaving serviceListFragment null, which onBackPressed checks for.
        serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
        serviceListFragment.activity = this;
      } catch (Exception e) {
      }
    }

    setupToolbar("myfootprint.city");
    // The order rows are added here is their display order. Each key must match a branch in
    // onValueChosen, or a tap on that row does nothing.
    ArrayList<ServiceItem> items = new ArrayList<MyFootprintActivity.ServiceItem>();
    ServiceItem item;

    item = new ServiceItem();
    item.key = "register_visit";
    item.title = getResources().getString(R.string.register_visit);
    itemsByKey.put(item.key, item);
    items.add(item);

    item = new ServiceItem();
    item.key = "my_visitors";
    item.title = getResources().getString(R.string.my_visitors);
    itemsByKey.put(item.key, item);
    items.add(item);

    item = new ServiceItem();
    item.key = "my_visits";
    item.title = getResources().getString(R.string.my_visits);
    itemsByKey.put(item.key, item);
    items.add(item);

    // The columns argument is the base class's screenSizeClass, and totalWidth is the screen width
    // in dp: for example, 720 px at density 2.0 gives 360.
    ItemAdapter adapter = new ItemAdapter(this, items, R.layout.item_self_protection, screenSizeClass, displayMetrics.widthPixels / displayMetrics.density, gridSpacingDp);
    // A single span makes the grid behave as a plain vertical list.
    LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
    layoutManager.setSmoothScrollbarEnabled(false);
    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onValueChosen(View view, String viewTag) {
    // Taps forwarded by ItemAdapter always carry both, because the holder only forwards views
    // whose tag is set.
    if (view==null||viewTag==null) return;

    // viewTag is the ServiceItem key the adapter stored on the card.
    if (viewTag.equals("register_visit")) {
        openMyVisitors();
    } else if (viewTag.equals("my_visitors")) {
      Intent nextScreen = new Intent(this, MyVisitorsActivity.class);
      Bundle b = new Bundle();
      // True opens the visitor list for editing, with the select-all checkbox and register card
      // hidden; MyVisitsActivity passes false to get selection mode.
      b.putBoolean("edit_mode_key", true);
      nextScreen.putExtras(b);
      startActivity(nextScreen);
    } else if (viewTag.equals("my_visits")) {
      Intent nextScreen = new Intent(this, MyVisitsActivity.class);
      startActivity(nextScreen);
    }
  }


  @Override
  public void onBackPressed() {
    FrameLayout list = (FrameLayout) findViewById(R.id.serviceListContainer);
    // Back first closes a visible services list. Only when the list is hidden, absent or has no
    // view does the activity finish with the reverse slide animation.
    if (serviceListFragment!=null&&serviceListFragment.getView()!=null&&serviceListFragment.getView().getVisibility()==View.VISIBLE&&list != null) {
      this.hideServiceList();
    } else {
      super.onBackPressed();
      overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }
  }

  public void showHelp(View v) {
    // ignore
  }

  /**
   * Binds ServiceItem rows to cards inflated from layoutId, sizing margins and the arrow image
   * from the columns value and screen width.
   */
  public static class ItemAdapter extends RecyclerView.Adapter {
    public Integer layoutId;
    public DisplayMetrics metrics;
    public List<ServiceItem> items;
    /**
     * Belongs to the adapter, so one timestamp is shared by every holder and the two-second guard
     * spans all rows, not just the card tapped twice.
     */
    public long lastClickTime;
    public float totalWidth, padding;
    public int columns;

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      public TextView titleView;
      public TextView dateView;
      public TextView descriptionView;
      public ImageView arrow;
      public LinearLayout arrowLayout;
      public CardView cell;

      public ItemViewHolder(View itemView) {
        super(itemView);

        cell = (CardView) itemView.findViewById(R.id.cell);
        arrow = itemView.findViewById(R.id.arrow);
        // Before Lollipop the card corners are squared off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          cell.setRadius(0f);
        }

        titleView = (TextView) itemView.findViewById(R.id.itemTitle);
        dateView = (TextView) itemView.findViewById(R.id.itemDate);
        descriptionView = (TextView) itemView.findViewById(R.id.itemDescription);
        arrowLayout = (LinearLayout) itemView.findViewById(R.id.arrow_LL);
        LinearLayout contentLayout = (LinearLayout) itemView.findViewById(R.id.left_LL);
      }

      @Override
      public void onClick(View v) {
        if (v != null && v.getTag() != null) {
          long now = System.currentTimeMillis();
          // Taps within 2000 ms of the last accepted one are dropped without moving the timestamp.
          // If a tap is accepted at 1000, one at 2500 is ignored and one at 3100 goes through.
          if (now - lastClickTime < 2000) {
            return; //too frequently
          }
          lastClickTime = now;
          Context context = v.getContext();
          // Only a MyFootprintActivity host receives the callback; in any other context the tap is
          // consumed silently.
          if (context != null && context instanceof MyFootprintActivity) {
            ((MyFootprintActivity)context).onValueChosen(v, (String) v.getTag());
          }
        }
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View v = inflater.inflate(layoutId, parent, false);
      ItemViewHolder viewHolder;
      viewHolder = new ItemViewHolder(v);
      return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
      ItemViewHolder holder = (ItemViewHolder) holder_;
      try {

        ServiceItem item;
        item = items.get(position);
        // This tag is what onClick reads back and hands to onValueChosen as the dispatch key.
        holder.cell.setTag(item.key);

        ViewGroup.LayoutParams lp = holder.cell.getLayoutParams();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
        // The cast assumes the cell's parent uses margin layout params. A ClassCastException here
        // lands in the catch below and leaves the row unbound.
        params.bottomMargin = 0;

        // Spacing grows with columns: at density 2.0, class 0 gives 36 px, class 1 gives 56 px and
        // class 2 gives 68 px, and any other value keeps 0.
        int margin = 0;
        if (columns == 0) {
          margin = (int)(18*metrics.density);
        } else if (columns == 1) {
          margin = (int)(28*metrics.density);
        } else if (columns == 2) {
          margin = (int)(34*metrics.density);
        }

        params.bottomMargin = margin;
        // Only the first row gets top spacing, so the gap between rows is a single bottom margin.
        if (position == 0) {
          params.topMargin = margin;
        }
        // Makes the changed margins take effect, which matters when a recycled view is rebound.
        holder.cell.requestLayout();

        holder.titleView.setText(item.title);
        holder.arrowLayout.setVisibility(View.VISIBLE);
        holder.cell.setOnClickListener(holder);
        holder.dateView.setVisibility(View.GONE);
        holder.descriptionView.setVisibility(View.GONE);

        // Wider classes resize the arrow image from the screen width. With totalWidth 360, padding
        // 16 and density 2.0, (360 − 32) × 2 = 656 px gives a height of 656 and a width of 656 /
        // 1.75 ≈ 374 px.
        if (columns > 0) {
          float dp = (totalWidth-2*padding)*metrics.density;
          float coverWidth = dp / 1.75f;
          float coverHeight = dp;
          LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int)coverWidth, (int)coverHeight);
          holder.arrow.setLayoutParams(lp2);
        }
      } catch (Exception ex) {
        Logger2.error("MyFootprintActivity", "Exception!!!", ex);
      }
    }

    public ItemAdapter(Activity activity,
                       List<ServiceItem> items,
                       int layoutId,
                       int columns,
                       float totalWidth,
                       float padding)
    {
      this.items = items;
      this.layoutId = layoutId;
      metrics = activity.getResources().getDisplayMetrics();
      int width = metrics.widthPixels;
      this.columns = columns;
      this.totalWidth = totalWidth;
      this.padding = padding;
    }

    @Override
    public int getItemViewType(int position) {
      // The looked-up item is discarded; every row shares view type 0.
      items.get(position);
      return 0;
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

  }

  /**
   * Plain holder of a row's dispatch key and display title.
   */
  public static class ServiceItem {
    public String key;
    public String title;
  }

}
