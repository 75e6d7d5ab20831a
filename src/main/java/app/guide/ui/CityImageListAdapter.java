/*
 * Shows one row per country in a RecyclerView: a banner and name for each country and, for active
 * countries, a set of city picture tiles laid out either as one horizontal strip or as a
 * two-column grid, depending on which container the row layout provides. The adapter holds the
 * screen metrics and a size tier that set every text and tile dimension through computeTileSizes.
 * Each row's view holder fills the row in bindData and handles taps. A tap on the country header
 * is passed to the host activity. A tap on a city tile moves the bold-name and white-contour
 * highlight to that tile, updates the "go to city" label and then calls the activity to navigate.
 * The host activity is an HotelInfoStartPageActivity, and that is checked before every call to it.
 */
package app.guide.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppPreferences;
import app.transport.BooleanHolder;
import app.transport.CountryInfo;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

import logging.Logger2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CityImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Host activity: source of the display metrics and the fade animation, and the target of the
     * country-click and go-to-city calls.
     */
    public final Activity activity;
    /**
     * Countries in insertion order; bindData maps an adapter position to the key at the same index
     * in this order.
     */
    public final LinkedHashMap<String, CountryInfo> countries;
    /**
     * Row layout inflated for every normal item; it decides whether a row gets a scrolling strip
     * (imagesList) or a grid (imagesTable).
     */
    public final Integer layoutId;
    public final DisplayMetrics metrics;
    public final int sizeTier; // 0 -- the smallest screen, 1 -- middle, 2 -- the biggest screen
    /**
     * Played on each tapped city tile; one instance is shared by all rows.
     */
    public Animation fadeAnimation;

        public CityImageListAdapter(Activity activity, LinkedHashMap<String, CountryInfo> countries, int layoutId, int sizeTier) {
        this.activity = activity;
        this.countries = countries;
        this.layoutId = layoutId;
        this.metrics = activity.getResources().getDisplayMetrics();
        this.sizeTier = sizeTier;
        this.fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha);
    }

    @Override
    public int getItemCount() {
        // One adapter item per country.
        return countries.size() * 1;
    }

    @Override
    public int getItemViewType(int position) {
        // All items share one view type, so each row is inflated from layoutId.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater;
        int layId = 0;
        // The map-link layout is used only for view type 2; for that type the holder constructor
        // returns before looking up any views.
        if(viewType == 2) {
            inflater = LayoutInflater.from(parent.getContext());
            layId = R.layout.item_city_map_link;
        } else {
            inflater = LayoutInflater.from(parent.getContext());
            layId = layoutId;
        }

            // Inflated with the parent but not attached; the RecyclerView attaches the view
            // itself.
            View view = inflater.inflate(layId, parent, false);
        return new CountryViewHolder(view, viewType);
    }

     // params are returned as a float array: {textSize of city name, city card's width}
    public static float[] computeTileSizes(CityImageListAdapter adapter) {
        // The card width is half of the screen width after subtracting a tier-dependent gap in dp.
        // For example, at 1080 px and density 3, tier 0 gives (1080 - 72) / 2 = 504, tier 1 gives
        // 495 and tier 2 gives 477. Any tier other than 0 or 1 falls through to the tier-2 values.
        int sizeTier = adapter.sizeTier;
        DisplayMetrics metrics = adapter.metrics;
        if(sizeTier == 0) {
            return new float[] {16, (metrics.widthPixels - 24 * metrics.density) / 2};
        } else if(sizeTier == 1) {
            return new float[] {20, (metrics.widthPixels - 30 * metrics.density) / 2};
        } else {
            return new float[] {22, (metrics.widthPixels - 42 * metrics.density) / 2};
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Binding uses the activity as the context, not the item view's context.
            Context ctx = activity;
            ((CountryViewHolder)holder).bindData(position, ctx);

    }

    /**
     * Collects a view together with all of its descendants, depth first. For a group, each child
     * adds the group itself followed by that child's flattened list, so the group appears once per
     * child. A group with no children gives an empty list. Callers only search this list for the
     * first match, so the repeated entries do not change what they find.
     */
    public final ArrayList<View> flattenViews(View view) {
        if(!(view instanceof ViewGroup)) {
            ArrayList<View> viewList = new ArrayList<>();
            viewList.add(view);
            return viewList;
        } else {
            ArrayList<View> viewList = new ArrayList<>();
            ViewGroup p = (ViewGroup)view;
            for(int j = 0; j < p.getChildCount(); j++) {
                View child = p.getChildAt(j);
                ArrayList<View> members = new ArrayList<>();
                members.add(view);
                members.addAll(flattenViews(child));
                viewList.addAll(members);
            }
            return viewList;
        }
    }

    /**
     * Holds one country row. It caches the row's sub-views, which may be null when the inflated
     * layout lacks them, and it listens for taps on the country header.
     */
    public class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LayoutInflater inflater;
        /**
         * The country most recently bound to this holder; the city click listener looks up tapped
         * cities in its list.
         */
        public CountryInfo country;

        public LinearLayout countryLayout;
        public LinearLayout bannerLayout;
        public TextView headerTitle;
        public LinearLayout citiesLayout;
        public LinearLayout goToCityLayout;
        public TextView goToCityText;
        public HorizontalScrollView imagesScroll;
        public LinearLayout imagesTable;
        public LinearLayout imagesList;
        public ImageView prevButton;
        public ImageView nextButton;

        /**
         * Shared by every city picture in this row. The picture's tag holds the city id that
         * bindData set, so the listener first resolves the city from the current country and then
         * clears and re-applies the highlight.
         */
        public View.OnClickListener cityClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                // Recomputed on each tap so that the reset tiles return to the same size that
                // bindData gave them.
                float[] sizes = computeTileSizes(CityImageListAdapter.this);
                String cityId = (String)v.getTag();
                City city = null;
                // Linear search by id in the bound country's city list.
                for(City c: country.cities) {
                    if(c.getId().equals(cityId)) {
                        city = c;
                        break;
                    }
                }

                // Reset the highlighting of all city tiles
                {
                    // Clears the highlight from every tile in the row before the tapped one is
                    // marked. The strip also gets its picture size reset, while the grid only has
                    // its text and contour reset.
                    if (imagesList != null) {
                        for (int i = 0; i < imagesList.getChildCount(); i++) {
                            View cityContainerView = imagesList.getChildAt(i);
                            ImageView iv = cityContainerView.findViewById(R.id.pictureIV);
                            // The reset uses the bind-time tile size: width sizes[1] and
                            // half of it as height.
                            iv.setLayoutParams(new LinearLayout.LayoutParams(
                                    (int) sizes[1],
                                    (int) (0.5f * sizes[1])));
                            iv.invalidate();
                            TextView cityNameTV = cityContainerView.findViewById(R.id.city_nameTV);
                            cityNameTV.setTypeface(null, Typeface.NORMAL);
                            cityNameTV.setTextSize(sizes[0]);
                            cityNameTV.invalidate();

                            ImageView whiteContour = (ImageView)cityContainerView.findViewById(R.id.white_contur_IV);
                            whiteContour.setVisibility(View.GONE);
                        }

                    } else if (imagesTable != null) {
                        for (int rowCount = 0; rowCount < imagesTable.getChildCount(); rowCount++) {
                            LinearLayout row = (LinearLayout)imagesTable.getChildAt(rowCount);
                            for(int cityCount = 0; cityCount < row.getChildCount(); cityCount++) {
                                View cityContainerView = row.getChildAt(cityCount);
                                TextView cityNameTV = cityContainerView.findViewById(R.id.city_nameTV);
                                cityNameTV.setTypeface(null, Typeface.NORMAL);
                                cityNameTV.setTextSize(sizes[0]);
                                cityNameTV.invalidate();

                                ImageView whiteContour = (ImageView)cityContainerView.findViewById(R.id.white_contur_IV);
                                whiteContour.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // Highlight the tapped city: bold name and a visible white contour.
                {
                    // The tapped view is the picture. Its parent holds the city name, and the
                    // parent's parent also holds the white contour, so the two searches go up one
                    // level and two levels respectively.
                    ViewParent parent = v.getParent();
                    if (parent != null) {
                        ArrayList<View> children = flattenViews((View) parent);
                        // Make the name of selected city BOLD
                        for (View child : children) {
                            // Matching depends on the view's string form containing its id
                            // resource name; only the first matching TextView is changed.
                            if (child instanceof TextView && child.toString().contains("city_nameTV")) {
                                TextView cityNameTV = (TextView) child;
                                cityNameTV.setTypeface(null, Typeface.BOLD);
                                cityNameTV.setTextSize(sizes[0] + 2);
                                cityNameTV.invalidate();
                                break;
                            }
                        }

                        // Make a white border around the tapped city -- Android 5 (lollipop) and higher only
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ViewParent parentParent = parent.getParent();
                            if (parentParent != null) {
                                ArrayList<View> desc = flattenViews((View) parentParent);
                                // Make white contour visible
                                for (View child : desc) {
                                    if (child instanceof ImageView && child.toString().contains("white_contur_IV")) {
                                        ImageView contourIV = (ImageView) child;
                                        contourIV.setVisibility(View.VISIBLE);
                                        contourIV.invalidate();
                                        break;
                                    }
                                }
                            }
                        }

                    }
                }

                // Pass the tapped city's logo to the activity
                final Context ctx = v.getContext();
                // The logo is pushed to the activity on every tap, before the possible navigation
                // below.
                if(ctx instanceof HotelInfoStartPageActivity) {
                    ((HotelInfoStartPageActivity) ctx).setCityLogo(city.getLogo());
                }

                // Set "go to city" button text to be the name of the city
                if(goToCityLayout != null) {
                    if(goToCityText != null) {
                        String cityName = city.getName();
                        String cityId2 = city.getId();
                        goToCityText.setText(cityName);
                        goToCityLayout.setTag(cityId2);
                        // Tier 0 uses 32 sp, or 22 sp for names longer than 24 characters, and
                        // caps the width at the screen width minus 60 dp; at 1080 px and density 3
                        // that cap is 1080 - 180 = 900 px. Tier 1 uses 38 or 28 sp. Tier 2 keeps
                        // the current size.
                        if(sizeTier == 0) {
                            float textSize = 32;
                            if(cityName.length() > 24) {
                                textSize = 22;
                            }
                            goToCityText.setTextSize(textSize);
                            int availableWidth = metrics.widthPixels - (int) (metrics.density * 40 + 20 * metrics.density);
                            goToCityText.setMaxWidth(availableWidth);
                        } else if(sizeTier == 1) {
                            float textSize = 38;
                            if(cityName.length() > 24) {
                                textSize = 28;
                            }
                            goToCityText.setTextSize(textSize);
                        }
                    }
                }

                // Go to the city unless the view carries the auxiliary marker, which is cleared instead
                if(activity instanceof HotelInfoStartPageActivity) {
                    // A view that carries the auxiliary marker only has the marker cleared on this
                    // tap, so the next tap on it navigates.
                    if(v.getTag(R.integer.aux_image_number) == null) {
                        ((HotelInfoStartPageActivity) activity).goToCity(v);
                    } else {
                        v.setTag(R.integer.aux_image_number, null);
                    }
                }
            }
        };

        /**
         * View type 2 leaves every field null; the lookups below run only for country rows.
         */
        public CountryViewHolder(View itemView, int viewType) {
            super(itemView);
            if(viewType == 2) {
                return;
            }

            countryLayout = itemView.findViewById(R.id.countryLL);
            bannerLayout = itemView.findViewById(R.id.countryHeaderBanner);
            headerTitle = itemView.findViewById(R.id.countryHeaderTitle);
            citiesLayout = itemView.findViewById(R.id.horizontal_citiesLL);
            goToCityLayout = itemView.findViewById(R.id.goToCityLL);
            goToCityText = itemView.findViewById(R.id.goToCityTV2);
            imagesScroll = itemView.findViewById(R.id.imagesScrollView);
            imagesTable = itemView.findViewById(R.id.images_TL);
            imagesList = itemView.findViewById(R.id.imagesList);

            prevButton = itemView.findViewById(R.id.prevImageButton);
            nextButton = itemView.findViewById(R.id.nextImageButton);

            // Header taps go to this holder's onClick, which forwards the "position_code" tag that
            // bindData sets.
            countryLayout.setOnClickListener(this);
        }

        // Binds the country at the given position, wrapped around the number of countries.
        public void bindData(int position, Context ctx) {
            try {
                // Wraps the position around the number of countries: with 3 countries, position 4
                // binds the country at index 1.
                int realPos = position % countries.size();
                try {
                    // Copies the key set to an array on each bind to reach the key at realPos. A
                    // failure here logs and leaves the row as it was last bound.
                    country = countries.get(countries.keySet().toArray()[realPos]);
                } catch(Exception e) {
                    Logger2.error("LabelledImageExtendedRecyclerAdapter", "Exception!!!", e);
                    return;
                }

                // Hidden on each bind; the button stays hidden here even when a city is
                // highlighted.
                if (goToCityLayout != null) {
                    goToCityLayout.setVisibility(View.GONE);
                }

                // Hidden only when both arrow buttons exist in the layout.
                if (prevButton != null && nextButton != null) {
                    prevButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                }

                // Set country code as tag which is used when the country-level button is pressed
                countryLayout.setTag(position + "_" + country.code);

                // Set country banner
                Drawable d = AppData.getInstance().getBackgroundImageByName("images/countries/" + country.code + ".png", bannerLayout, null, true, true, false);
                // The banner background is replaced only when the loader returns a drawable.
                if (d != null)
                    bannerLayout.setBackground(d);

                // Set country name
                headerTitle.setText(country.countryName);

                // An active country gets a bold white header sized 18, 28 or 34 sp for tiers 0, 1
                // and 2, and shows its cities. An inactive one gets a gray, normal header sized
                // 16, 24 or 28 sp, and its cities are hidden.
                if (country.active) {
                    headerTitle.setTextColor(Color.WHITE);
                    float textSize = 18;
                    if(sizeTier == 1) {
                        textSize = 28;
                    } else if (sizeTier == 2) {
                        textSize = 34;
                    }
                    headerTitle.setTextSize(textSize);
                    headerTitle.setTypeface(null, Typeface.BOLD);

                    // Show cities layout
                    if (citiesLayout != null) {

                        // The strip path needs imagesList whenever imagesScroll exists, because
                        // the loop below reads it without a null check.
                        citiesLayout.setVisibility(View.VISIBLE);
                        if(imagesScroll != null) {
                            imagesScroll.setVisibility(View.VISIBLE);
                            // Free images from the previously loaded country (cities)
                            for(int childCount = 0; childCount < imagesList.getChildCount(); childCount++) {
                                View cityView = imagesList.getChildAt(childCount);
                                ImageView iv = cityView.findViewById(R.id.pictureIV);
                                iv.setImageDrawable(null);
                                iv.destroyDrawingCache();
                            }
                            imagesList.removeAllViews();

                        } else if (imagesTable != null) {
                            // Free images from the previously loaded country (cities)
                            for(int rowCount = 0; rowCount < imagesTable.getChildCount(); rowCount++) {
                                LinearLayout row = (LinearLayout) imagesTable.getChildAt(rowCount);
                                for(int cityCount = 0; cityCount < row.getChildCount(); cityCount++) {
                                    View cityView = row.getChildAt(cityCount);
                                    ImageView iv = cityView.findViewById(R.id.pictureIV);
                                    iv.setImageDrawable(null);
                                    iv.destroyDrawingCache();
                                }
                            }
                            // Removing the rows also drops their tiles; the loop below recreates
                            // the rows.
                            imagesTable.removeAllViews();

                        }
                        float [] sizes = computeTileSizes(CityImageListAdapter.this);
                        inflater = LayoutInflater.from(ctx);

                        // Read once for the whole loop; it chooses the layout params given to each
                        // picture.
                        int orientation = ctx.getResources().getConfiguration().orientation;
                        // The saved destination decides which city starts highlighted; when it is
                        // null, the first city is highlighted.
                        String currentCityId = AppPreferences.instance.getDestinationId();
                        for (int j = 0; j < country.cities.size(); j++) {
                            // In the table layout every two cities share one row
                            if (imagesList == null && imagesTable != null) {
                                float topMargin = 8;
                                if (sizeTier == 1) {
                                    topMargin = 10;
                                } else if (sizeTier == 2) {
                                    topMargin = 14;
                                }
                                // A new row starts at each even index (0, 2, 4 and so on). Only
                                // rows after the first get a top margin. For example, 5 cities
                                // make 3 rows, and the last row holds one tile.
                                if ((j + 2) % 2 == 0) {
                                    LinearLayout ll = new LinearLayout(ctx);
                                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                    );
                                    if (j >= 2) {
                                        llp.topMargin = (int) (topMargin * metrics.density);
                                    }
                                    ll.setLayoutParams(llp);
                                    imagesTable.addView(ll);
                                }
                            }
                            City city = country.cities.get(j);
                            // Inflated without a parent, so the item's root layout params from XML
                            // are not applied; the code below sets the params it needs.
                            View cityContainer = inflater.inflate(R.layout.city_image_list_item, null);

                            CardView cv = cityContainer.findViewById(R.id.main_CV);
                            // Before Lollipop the card's corner radius is set to 0.
                            if (cv != null && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                cv.setRadius(0);
                            }

                            LinearLayout flLinearLayout = cityContainer.findViewById(R.id.city_containerLL);
                            // The first strip tile and every grid tile lose their padding. Other
                            // strip tiles keep the padding from the layout.
                            if (j == 0 && imagesList != null) {
                                flLinearLayout.setPadding(0, 0, 0, 0);
                            } else if (imagesTable != null) {
                                flLinearLayout.setPadding(0, 0, 0, 0);

                                float rightMargin = 8;
                                if (sizeTier == 1) {
                                    rightMargin = 10;
                                } else if (sizeTier == 2) {
                                    rightMargin = 14;
                                }
                                // Only the left-column tile (even index) gets a right margin,
                                // which spaces the two columns apart; its margin is 8, 10 or 14 dp
                                // by tier.
                                if ((j + 2) % 2 == 0) {
                                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                    );
                                    llp.rightMargin = (int) (rightMargin * metrics.density);
                                    flLinearLayout.setLayoutParams(llp);
                                }
                                flLinearLayout.requestLayout();
                            }

                            TextView cityName_TV = cityContainer.findViewById(R.id.city_nameTV);
                            cityName_TV.setText(city.getName());
                            cityName_TV.setTextSize(sizes[0]);
                            ImageView iv = cityContainer.findViewById(R.id.pictureIV);
                            // The id tag is what the click listener uses to find the city again.
                            iv.setOnClickListener(cityClickListener);
                            iv.setTag(city.getId());
                            // Portrait gives sizes[1] by half of it, e.g. 504x252. Landscape
                            // uses the same size. Both keep a 2:1 ratio.
                            iv.setLayoutParams((orientation == Configuration.ORIENTATION_PORTRAIT) ?
                            new LinearLayout.LayoutParams((int)sizes[1], (int)(0.5f * sizes[1])) :
                            new LinearLayout.LayoutParams(
                                    (int)sizes[1],
                                    (int)(0.5f * sizes[1])
                            ));
                            String imageUrl = city.getLogo();
                            // Cities with no logo URL get no image. When the loader returns a
                            // drawable, its load state is stored under a separate tag key as
                            // "notLoaded" or "loaded", depending on the result flag.
                            if (imageUrl != null && !imageUrl.isEmpty()) {
                                BooleanHolder result = new BooleanHolder(false);
                                Drawable logo = AppData.getInstance().getBackgroundImageByName2(imageUrl, null, iv, true, true, true, result);
                                if (logo != null) {
                                    iv.setImageDrawable(logo);
                                    iv.setTag(R.integer.load_image_number, result.enabled ? "notLoaded" : "loaded");
                                }
                            }

                            if(imagesList != null) {
                                imagesList.addView(cityContainer);
                            } else {
                                // Two tiles per row: index 3 goes into row 1. If that row is
                                // missing, the tile is dropped.
                                int tileToPlaceIn = j / 2;
                                LinearLayout line = (LinearLayout) imagesTable.getChildAt(tileToPlaceIn);
                                if(line != null) {
                                    line.addView(cityContainer);
                                }
                            }


                            // White contour around the highlighted city
                            ImageView whiteContour = (ImageView)cityContainer.findViewById(R.id.white_contur_IV);

                            // Set white band size and make it invisible by default
                            float tileHeight = ctx.getResources().getDimension(R.dimen.tile_height);
                            // The contour is as wide as the picture and taller than it by the
                            // tile_height dimension, so it can frame both the picture and the
                            // name.
                            whiteContour.setLayoutParams(new FrameLayout.LayoutParams(
                                    (int)(sizes[1]),
                                    (int)(0.5f * sizes[1]) + (int)tileHeight
                            ));
                            whiteContour.setVisibility(View.GONE);

                            // Highlight the current city, or the first one if none is set
                            if(ctx instanceof HotelInfoStartPageActivity && !((HotelInfoStartPageActivity) ctx).highlightDisabled &&
                                    ((currentCityId == null && j == 0) || (currentCityId != null && currentCityId.equals(city.getId()))) &&
                                    (goToCityLayout != null)) {
                                // Applied only when the activity allows highlighting, this city is
                                // the saved destination (or the first city when none is saved),
                                // and the row has a go-to-city layout.
                                cityName_TV.setTypeface(null, Typeface.BOLD);

                                cityName_TV.setTextSize(sizes[0] + 2);
                                cityName_TV.invalidate();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    whiteContour.setVisibility(View.VISIBLE);
                                }

                                ((HotelInfoStartPageActivity) ctx).setCityLogo(city.getLogo());
                                if(goToCityText != null) {
                                    String cityName = city.getName();
                                    String cityId2 = city.getId();
                                    goToCityText.setText(cityName);
                                    goToCityLayout.setTag(cityId2);
                                    if(sizeTier == 0) {
                                        // This assignment reuses the header's textSize local. The
                                        // header size was already applied, so overwriting the
                                        // value here does not change the header.
                                        textSize = 32;
                                        if(cityName.length() > 24) {
                                            textSize = 22;
                                        }
                                        goToCityText.setTextSize(textSize);
                                        int availableWidth = metrics.widthPixels - (int) (metrics.density * 40 + 20 * metrics.density);
                                        goToCityText.setMaxWidth(availableWidth);
                                    } else if(sizeTier == 1) {
                                        textSize = 38;
                                        if(cityName.length() > 24) {
                                            textSize = 28;
                                        }
                                        goToCityText.setTextSize(textSize);
                                    }
                                }

                                goToCityLayout.setTag(city.getId());

                            }
                        }
                        // Clears the activity's pending-binding flag once an active country's
                        // cities are built; the flag changes only if it was still true.
                        if(ctx instanceof HotelInfoStartPageActivity) {
                            ((HotelInfoStartPageActivity) ctx).citiesBindingPending.compareAndSet(true, false);
                        }
                    }

                } else {
                    headerTitle.setTextColor(ctx.getResources().getColor(R.color.color_very_light_gray_2));
                    float textSize = 16;
                    if(sizeTier == 1) {
                        textSize = 24;
                    } else if (sizeTier == 2) {
                        textSize = 28;
                    }
                    headerTitle.setTextSize(textSize);
                    headerTitle.setTypeface(null, Typeface.NORMAL);

                    if (citiesLayout != null) {
                        citiesLayout.setVisibility(View.GONE);
                    }
                }
            } catch(Exception e) {
                // Any failure during binding is logged, and the row is left partly filled.
                Logger2.error("LabelledImageExtendedRecyclerAdapter", "Exception!", e);
            }
        }

        @Override
        public void onClick(View view) {
            // The tag has the form "position_countryCode" and is set in bindData.
            if (activity instanceof HotelInfoStartPageActivity) {
                ((HotelInfoStartPageActivity) activity).onCountryClick(view, (String)view.getTag());
            }
        }
    }

}
