/*
 * Builds a popup window around the full-screen hotel filter layout and keeps handles to its views,
 * so other code can fill the list, the search field and the selection panel after construction.
 * The constructor inflates the layout, sets it as the popup content and resolves each child view
 * by id; it neither sizes nor shows the popup. uncheck works on the adapter's shared state: it
 * drops one key from the checked keys and rebuilds the visible keys from the adapter's items.
 * filterAdapter must be assigned before uncheck is called, because the constructor leaves it null.
 */
package app.filter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nuremberg.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.guide.ui.HotelFilterAdapter;

public class FilterFullScreenPopup {
    public Context context;
    public Activity activity;
	public float density;
    public WindowManager windowManager;
    public DisplayMetrics metrics;

    public PopupWindow popupWindow;
    public View rootView;
    public EditText searchText;
    public TextView filteredCountView;
    public RecyclerView recyclerView;

	public HorizontalScrollView horScroll;
	public TextView intersectView;
	public TextView unionView;
	public ImageView intersectOrUnionIcon;

    public LayoutInflater inflater;

    public List<FilterItem2> items;
    public HotelFilterAdapter filterAdapter;
    public GridLayoutManager layoutManager;

    public int columns;

    public LinearLayout selectedItemsPanel;
    public RelativeLayout latchLayout;

    public LinearLayout shade;

    public LinearLayout clearIcon;


    /**
     * Rebuilds visibleKeys from scratch instead of adding the one key back, so afterwards it holds
     * exactly the keys of items that are not checked. Example: items A, B and C with B and C
     * checked; uncheck("C") leaves checked = {B} and visible = A and C. Unchecking a key that was
     * not checked only rebuilds the same set of keys.
     */
    public void uncheck(String key){
        filterAdapter.checkedKeys.remove(key);
        filterAdapter.visibleKeys.clear();

        for(FilterItem2 item: filterAdapter.items) {
            String localKey = new String(item.key);
            if(!filterAdapter.checkedKeys.contains(localKey)){
                filterAdapter.visibleKeys.add(localKey);
            }
        }
    }

    public FilterFullScreenPopup(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // Screen width in density-independent units; for example, 1080 px at density 3.0 gives
        // 360.
        columns = (int)(metrics.widthPixels / density);

        // initialize the data members
        items = new ArrayList<FilterItem2>();
        new HashMap<>();
        new ArrayList<>();

        popupWindow = new PopupWindow(context);
        rootView = inflater.inflate(R.layout.map_hotels_filters_full_screen, null);

        popupWindow.setContentView(rootView);

        TextView titleView = (TextView) rootView.findViewById(R.id.filterTitle);

        searchText = (EditText) rootView.findViewById(R.id.searchWordText);
        filteredCountView = (TextView) rootView.findViewById(R.id.poiFiltered);
        ImageView clearSearchImageView = (ImageView)rootView.findViewById(R.id.clear_word_icon_img);
        selectedItemsPanel = rootView.findViewById(R.id.selectedItemsLLPanel);
        latchLayout= rootView.findViewById(R.id.latchRL);
        shade = rootView.findViewById(R.id.shade);
        horScroll = rootView.findViewById(R.id.horScrollView);
        intersectView = rootView.findViewById(R.id.latchIntersectTV);
        unionView = rootView.findViewById(R.id.latchUnionTV);
        intersectOrUnionIcon = rootView.findViewById(R.id.intersectOrUnionLatchIV);


        clearIcon = rootView.findViewById(R.id.clear_icon);
        // Ripple drawables need API 21 (Lollipop), so on older devices both icons keep the
        // background set in the layout.
        int sdk = Build.VERSION.SDK_INT;
        if(sdk >= Build.VERSION_CODES.LOLLIPOP) {
            clearIcon.setBackgroundResource(R.drawable.ripple_effect_6);
        }
        LinearLayout magnifyIcon = rootView.findViewById(R.id.magnify_icon);
        if(sdk >= Build.VERSION_CODES.LOLLIPOP) {
            magnifyIcon.setBackgroundResource(R.drawable.ripple_effect_6);
        }
    }
}
