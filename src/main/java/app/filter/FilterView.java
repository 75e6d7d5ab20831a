/*
 * Shows a filter menu in a PopupWindow next to an anchor view. The constructor picks a layout by
 * variant and calls layoutRoot, which sizes the grids from sizeMode, style and maxLines and sets
 * the item size in dp. Callers then add items through addFilterItem, and fill itemsByKey and
 * visibleKeys for price categories. showAtAnchor builds fresh adapters, measures the popup and
 * places it. FilterItemAdapter draws each item with an icon, a sub-list marker and a check badge.
 * PriceCategoryAdapter draws one row per category, each with a five-column grid of its options;
 * toggling an option calls ItemListener.onChanged.
 */
package app.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.components.hotels.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterView {

    public Context context;
    /**
     * Display density read in the constructor; every dp size here is multiplied by it before it
     * becomes pixels.
     */
    public float density;
    public PopupWindow popupWindow;
    public View rootView;
    public TextView titleView;
	public EditText searchText;
	public TextView searchTitleView;
    public TextView priceTitleView;
    public TextView filteredCountView;
    public ImageView clearButton;
    public ImageView switchButton;
    /**
     * Optional; when null, toggling a price option only redraws the rows.
     */
    public ItemListener itemClickListener = null;
    public LayoutInflater inflater;

    /**
     * Item edge in dp, set to 50 or 70 by layoutRoot; addFilterItem turns it into pixels.
     */
    public int width = 0;
    public float textSize = 17.0f;
    public WindowManager windowManager;

    public int sizeMode = 0; // 0 for regular (4 items in a row), greater than 0 for large (5 items in a row)

    /**
     * Upper bound on the number of columns of the main grid, applied in layoutRoot.
     */
    public int maxLines = 0;

    public int variant = 0; // 0 selects the blue layout, any other value the grey one

    public String style = "grid"; // "grid" or "list"

	// list of filter items
    public List<FilterItem> items;

    /**
     * Holds the price categories only; items added through addFilterItem go to items, not here.
     */
    public HashMap<String, FilterItem> itemsByKey; // key -> filter item

    /**
     * Row order of the price categories: row n shows itemsByKey.get(visibleKeys.get(n)).
     */
    public List<String> visibleKeys;

    public FilterItemAdapter adapter;
    public PriceCategoryAdapter priceAdapter;

    public ExpandableHeightGridView gridView;
    public ExpandableHeightGridView priceGridView;

    /**
     * Filled while the price rows are bound, not at construction of the category list.
     */
    public HashMap<String, GridView> priceGridViews; // key -> grid view
    public HashMap<String, FilterItemAdapter> priceAdapters; // category key -> adapter of its options

    public static interface ItemListener {
        // called every time one of the items is toggled
        // the return value is not used
    	boolean onChanged();
        // called every time one of the items of the main grid is clicked
        // the return value is not used
        boolean onItemClicked (FilterItem item, Rect itemRect);
    }

    /**
     * Child views of one cell, kept as the view's tag so a recycled cell skips the findViewById
     * lookups.
     */
    public static class ViewHolder {
        public RelativeLayout itemLayout;
        public RelativeLayout auxLayout;
        public ImageView icon;
        public TextView titleView;
        public ImageView subListMarker; // marks that there are further non-empty items
        public ImageView checkView; // marks that the item or some of its sub-items are checked
        public String key;
    }

    /**
     * One row per price category; each row hosts its own inner grid of that category's options.
     */
    public class PriceCategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts itemsByKey while rows are looked up through visibleKeys, so visibleKeys needs
            // a key for each position up to this count.
            return itemsByKey.size();
        }

        @Override
        public Object getItem(int position) {
            return itemsByKey.get(visibleKeys.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final FilterItem filterItem = itemsByKey.get(visibleKeys.get(i));

            ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.map_hotels_filters_popup_menu_item_for_price, null);
                viewHolder = new ViewHolder();
                viewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.item);
                viewHolder.titleView = (TextView) view.findViewById(R.id.itemTitle);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Each bind replaces the grid and adapter stored for this key, so the maps hold those
            // of the row view bound last for each category.
            priceGridViews.put(filterItem.key, (GridView) view.findViewById(R.id.priceItems));
            priceAdapters.put(filterItem.key, new FilterItemAdapter(context, filterItem.options));
            priceGridViews.get(filterItem.key).setNumColumns(5);
            priceGridViews.get(filterItem.key).setAdapter(priceAdapters.get(filterItem.key));

            // Flips the checked flag of the tapped option, then resets the adapter of the outer
            // grid so every row rebinds and rebuilds its inner adapter from the updated options.
            priceGridViews.get(filterItem.key).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ViewHolder viewHolder = (ViewHolder) view.getTag();

                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    if(itemsByKey.get(filterItem.key).options.get(position).checked){
                        itemsByKey.get(filterItem.key).options.get(position).checked = false;
                    } else {
                        itemsByKey.get(filterItem.key).options.get(position).checked = true;
                    }

                    Rect itemRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());

                    priceAdapter.notifyDataSetChanged();
                    priceGridView.setAdapter(priceAdapter);

                    if (itemClickListener != null)
                        itemClickListener.onChanged();

                }
            });

            viewHolder.titleView.setText(filterItem.label);
            viewHolder.titleView.setTextSize(textSize);

            // A positive resource id wins; otherwise the translucent blue colour is used.
            if(filterItem.backgroundRes > 0) {
                viewHolder.itemLayout.setBackgroundResource(filterItem.backgroundRes);
            } else {
                viewHolder.itemLayout.setBackgroundResource(R.color.color_blue_popup_menu_transparent_2);
            }

            return view;
        }
    }

    public class FilterItemAdapter extends ArrayAdapter<FilterItem> {

        /**
         * Shared by all cells of this adapter and handed to FilterItem.loadImage, so a drawable
         * loaded once can be reused on rebinds.
         */
        public Map<String, Drawable> iconCache = new HashMap<>();

	    @SuppressLint("NewApi")
		@Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FilterItem filterItem = getItem(i);

            ViewHolder viewHolder;
            if (view == null) {
                // The layout is chosen only when a cell is inflated; a recycled view keeps the
                // layout it was made with.
                if(style.equals("list")){
                    view = inflater.inflate(R.layout.map_hotels_filters_popup_menu_item_for_list, null);
                }else {
                    view = inflater.inflate(R.layout.map_hotels_filters_popup_menu_item, null);
                }
                viewHolder = new ViewHolder();
                viewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.item);
                viewHolder.auxLayout = (RelativeLayout) view.findViewById(R.id.auxillRL);
                viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
                viewHolder.checkView = (ImageView) view.findViewById(R.id.filter_check);
                viewHolder.subListMarker = (ImageView) view.findViewById(R.id.filter_sub_list_marker);
                viewHolder.titleView = (TextView) view.findViewById(R.id.itemTitle);
                viewHolder.key = filterItem.key;

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The title is set only in list style.
            if(style.equals("list")){
                viewHolder.titleView.setText(filterItem.label);
                viewHolder.titleView.setTextSize(textSize);
            }

            if(filterItem.backgroundRes > 0) {
            	viewHolder.itemLayout.setBackgroundResource(filterItem.backgroundRes);
            } else {
                viewHolder.itemLayout.setBackgroundResource(R.color.color_blue_popup_menu_transparent_2);
            }

            // In regular size mode the marker is forced to 20 dp square; in large mode it keeps
            // its layout size.
            if(filterItem.children() != null && !filterItem.children().isEmpty()) {
                viewHolder.subListMarker.setVisibility(View.VISIBLE);
                if(sizeMode == 0) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)viewHolder.subListMarker.getLayoutParams();
                    layoutParams.width = layoutParams.height = (int)(20 * density);
                    viewHolder.subListMarker.setLayoutParams(layoutParams);
                }
            } else {
                viewHolder.subListMarker.setVisibility(View.GONE);
            }

            // The badge is green when the item itself is checked. Otherwise the checked children
            // are counted: 2 of 5 gives yellow, 5 of 5 green, 0 hides the badge. This branch
            // iterates children() without the null test used above.
            boolean setChecked = false;
            viewHolder.checkView.setVisibility(View.GONE);
            if(filterItem.checked) {
            	viewHolder.checkView.setBackground(AGApplication.appContext.getResources().getDrawable(R.drawable.ic_background_green));
                viewHolder.checkView.setVisibility(View.VISIBLE);
            	setChecked = true;
            } else {
                int countCheckedSubItems = 0;
                for(FilterItem child : filterItem.children())
                {
                    if(child.checked) {
                        countCheckedSubItems++;
                    }
                }
                if(countCheckedSubItems > 0)
                {
                    Drawable icon;
                    if(filterItem.children().size() != countCheckedSubItems) {
                        icon = AGApplication.appContext.getResources().getDrawable(R.drawable.ic_background_yellow);
                    } else {
                        icon = AGApplication.appContext.getResources().getDrawable(R.drawable.ic_background_green);
                    }
                    viewHolder.checkView.setBackground(icon);
                    viewHolder.checkView.setVisibility(View.VISIBLE);
                    setChecked = true;
                }
            }
            // Like the marker, the badge shrinks to 20 dp only in regular mode, and only when it
            // is shown.
            if(sizeMode == 0 && setChecked) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)viewHolder.checkView.getLayoutParams();
                layoutParams.width = layoutParams.height = (int)(20 * density);

                viewHolder.checkView.setLayoutParams(layoutParams);
            }

            // size the icon to the item's dimensions
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)viewHolder.icon.getLayoutParams();
            // Item width and height are already pixels, set by addFilterItem from width times
            // density.
            layoutParams.width = filterItem.width;
            layoutParams.height = filterItem.height;

            viewHolder.icon.setLayoutParams(layoutParams);

            Drawable drawable = filterItem.loadImage(viewHolder.icon, iconCache);

            // When loadImage yields nothing, a fallback icon is used: a walking figure for the key
            // userThisDayComments, an info symbol for any other key.
            if(drawable != null) {
            	viewHolder.icon.setImageDrawable(drawable);
            } else {
                if (filterItem.key.equals("userThisDayComments")) {
                    viewHolder.icon.setImageResource(R.drawable.walking_man_128_orange);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.info_512_orange);
                }
            }

            // Only some cell layouts contain this view; where present it is sized to the item box.
            if(viewHolder.auxLayout != null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(filterItem.width, filterItem.height);
                viewHolder.auxLayout.setLayoutParams(lp);
            }
            return view;
        }

	    public FilterItemAdapter(Context context, List<FilterItem> objects) {
	        super(context, 0, objects);
	    }
	}

    /**
     * Call after construction, since it reads width and density set there. With width 50 and
     * density 2.0 the item becomes 100 by 100 pixels. Its backgroundRes is reset to 0, so it is
     * drawn on the default blue.
     */
    public void addFilterItem(FilterItem filterItem) {
		filterItem.width = (int)(width * density);
		filterItem.height = (int)(width * density);
    	filterItem.backgroundRes = 0;
    	items.add(filterItem);
    }

    /**
     * Sets rootView and width, fixes the column count and the widths of the title bar and both
     * grids, and makes rootView the popup's content. It reads sizeMode, style and maxLines, so
     * these must be set first.
     */
    public void layoutRoot(View rootView) {
    	this.rootView = rootView;

        width = 50;
        if(sizeMode > 0) {
            width = 70;
        }

        // Four columns in regular mode, five in large, one in list style, then capped at maxLines:
        // maxLines 3 in large grid mode gives 3 columns.
        int lineCapacity = (sizeMode > 0) ? 5 : 4;
        if(style.equals("list")){
            lineCapacity = 1;
        }
        if(maxLines < lineCapacity)
            lineCapacity = maxLines;

        gridView = rootView.findViewById(R.id.items);
        gridView.setExpanded(true);
        gridView.setNumColumns(lineCapacity);

        priceGridView = rootView.findViewById(R.id.priceCategoties);
        priceGridView.setNumColumns(1);
        priceGridView.setExpanded(true);

        // Each column takes width plus 8 dp, and each gap between columns takes 10 dp. For regular
        // mode, 4 columns and density 2.0: (58 × 2) × 4 = 464, plus 10 × 2 × 3 = 60, giving 524
        // px.
        int rowWidthPixels = (int)((width + 8) * density) * lineCapacity + (int)((8 + 2) * density * (lineCapacity - 1));

        RelativeLayout titleWrapper = (RelativeLayout) rootView.findViewById(R.id.filterTitleLayout);

        // The title bar is at least 200 dp wide in regular mode and 350 dp in large mode, widened
        // to the row width when the row is wider. In the example above, 524 px beats 400 px.
        int minWidthInDp = sizeMode > 0 ? 350 : 200;

        int requiredWidth = (int)(minWidthInDp * density);
        if(rowWidthPixels > requiredWidth)
            requiredWidth = rowWidthPixels;
        ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams)titleWrapper.getLayoutParams();
        titleLayoutParams.width = requiredWidth;
        titleWrapper.setLayoutParams(titleLayoutParams);

        ViewGroup.MarginLayoutParams gridLayoutParams = (ViewGroup.MarginLayoutParams)gridView.getLayoutParams();
        ViewGroup.MarginLayoutParams gridPriceLayoutParams = (ViewGroup.MarginLayoutParams)priceGridView.getLayoutParams();

        // In list style both grids take the full title width; in grid style they match the column
        // row exactly.
        gridLayoutParams.width = style.equals("list") ? requiredWidth : rowWidthPixels;
        gridPriceLayoutParams.width = style.equals("list") ? requiredWidth : rowWidthPixels;
        gridView.setLayoutParams(gridLayoutParams);
        priceGridView.setLayoutParams(gridPriceLayoutParams);

        popupWindow.setContentView(rootView);
    }

    /**
     * Fields used by layoutRoot (density, style, sizeMode, maxLines) are set before it runs. A
     * variant of 0 inflates the blue layout; any other value inflates the grey one.
     */
    public FilterView(Context context, int mode, int maxLines, int variant, String style, boolean hideSearchWord) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        this.variant = variant;

        this.style = style;

        this.sizeMode = mode;
        this.maxLines = maxLines;

        // initialize the data members
        items = new ArrayList<FilterItem>();
        itemsByKey = new HashMap<String, FilterItem>();
        visibleKeys = new ArrayList<String>();

        popupWindow = new PopupWindow(context);

        layoutRoot(inflater.inflate((variant == 0) ? R.layout.map_hotels_filters_popup_menu : R.layout.map_hotels_filters_popup_menugrey, null));

        LinearLayout searchLL = rootView.findViewById(R.id.searchWordLL);
        // The search row is optional in the layout; when present, hideSearchWord decides whether
        // it is shown.
        if (searchLL != null) {
            if (hideSearchWord) {
                searchLL.setVisibility(View.GONE);
            } else {
                searchLL.setVisibility(View.VISIBLE);
            }
        }
        // title view
        titleView = (TextView) rootView.findViewById(R.id.filterTitle);
        searchTitleView = (TextView) rootView.findViewById(R.id.searchWordTitle);
        searchText = (EditText) rootView.findViewById(R.id.searchWordText);
        filteredCountView = (TextView) rootView.findViewById(R.id.poiFiltered);
        priceTitleView = (TextView) rootView.findViewById(R.id.priceCategoryTitle);
        clearButton = (ImageView)rootView.findViewById(R.id.clearFilterButton);
        switchButton = (ImageView)rootView.findViewById(R.id.switchGridListButton);
        // The button shows the icon of the other style: grid style shows the list symbol, any
        // other style the grid symbol.
        if(style.equals("grid")) {
            switchButton.setImageResource(R.drawable.list_128_symbol);
        } else{
            switchButton.setImageResource(R.drawable.grid_128_symbol);
        }

        // Large mode raises the header text to 19 and adds 15 dp margins. The columns and widths
        // were already fixed by layoutRoot with the large item size.
        if(sizeMode > 0) {
        	textSize = 19;
        	// add 15 dp margins on all sides
            int sideOffset = (int)(15 * density);
        	LinearLayout wrapper = (LinearLayout) rootView.findViewById(R.id.filterMainLayout);
        	ViewGroup.MarginLayoutParams wrapperLayoutParams = (ViewGroup.MarginLayoutParams)wrapper.getLayoutParams();
        	wrapperLayoutParams.setMargins(sideOffset, sideOffset, sideOffset, sideOffset);

        	// set the right margin of the search title
            ViewGroup.MarginLayoutParams searchLayoutParams = (ViewGroup.MarginLayoutParams)searchTitleView.getLayoutParams();
            searchLayoutParams.setMargins(0, 0, sideOffset, 0);
        }

        titleView.setTextSize(textSize);
        searchTitleView.setTextSize(textSize);
        searchText.setTextSize(textSize);
        filteredCountView.setTextSize(textSize);
        priceTitleView.setTextSize(textSize);

        // Created last; they are only filled once showAtAnchor attaches the price adapter and the
        // rows bind.
        priceGridViews = new HashMap<String, GridView>();
        priceAdapters = new HashMap<String, FilterItemAdapter>();
    }

    /**
     * Measures the content, picks a vertical position, attaches new adapters on each call and
     * shows the popup with its left edge at the anchor's horizontal centre. A null anchor throws
     * IllegalStateException.
     */
    public void showAtAnchor(View anchorView, int yOffset) {
    	if(anchorView == null)
    		throw new IllegalStateException("anchor view is null!");
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());

        // Measuring with WRAP_CONTENT yields the content height needed to decide whether the popup
        // fits below the anchor.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = rootView.getMeasuredHeight();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        int yPos;
        // The popup goes 20px above the anchor only when it would not fit below the anchor's
        // bottom and there is more room above. Otherwise it starts at the anchor's bottom, or at
        // y 70 for a zero-height anchor.
        if(anchorRect.bottom + rootHeight > screenHeight && anchorRect.top > screenHeight - anchorRect.bottom)
            yPos = anchorRect.top - rootHeight - 20;
        else{
            // Example: screen 1920, anchor top 1500 and bottom 1600, content 600 high. 1600 + 600
            // exceeds 1920, and 1500 of room above beats 320 below, so yPos = 1500 − 600 − 20 =
            // 880.
            if(anchorRect.bottom > anchorRect.top)
                yPos = anchorRect.bottom;
            else
                yPos = anchorRect.top - anchorRect.bottom + 70;
        }

        // A positive yOffset only raises textSize, and it is not added to yPos. The new size
        // reaches only text the adapters set later; the header views were sized in the
        // constructor.
        if(yOffset > 0) {
        	textSize = 19;
        }

        // show the menu
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
        if (variant == 0) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.color_blue_popup_menu_transparent_2));
        } else {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.color_light_gray_3_transparent));
        }

        // New adapters over the same items list on every show, so changes to items or itemsByKey
        // since the last show are picked up.
        adapter = new FilterItemAdapter(context, items);
        priceAdapter = new PriceCategoryAdapter();
        priceGridView.setAdapter(priceAdapter);
        gridView.setAdapter(adapter);

        // Taps on the main grid go to a PopupItemClickListener built with this view.
        gridView.setOnItemClickListener(new PopupItemClickListener(FilterView.this));

        // The price heading is shown only when at least one price category exists.
        if(itemsByKey.size() > 0){
            priceTitleView.setVisibility(View.VISIBLE);
        }else{
            priceTitleView.setVisibility(View.GONE);
        }
        try {
        	popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorRect.centerX(), yPos);
        } catch (Exception e) {
        	// nothing
        }
    }
}
