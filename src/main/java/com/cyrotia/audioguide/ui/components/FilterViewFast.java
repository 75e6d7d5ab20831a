/*
 * Shows a POI filter built from selected tags and a search word, and computes the matching POIs on
 * a background HandlerThread. loadFilterData builds the root-tag tree for a set of POI ids, seeds
 * the selected tags held in AppData, draws the selected-tag chips and then calls applyFilter.
 * applyFilter replaces any queued run with applyFilterRunnable on filterThread. That run reads the
 * selected tags, chosen sub-tags, search word and intersectMode, builds a POI id set, text-filters
 * it through GlobalSearchHelper and passes the PoiItem list to publishFilterResults, which updates
 * the count and the listener on the main thread. filterThread must be running before applyFilter;
 * the constructor and onAttachedToWindow start it, and onDetachedFromWindow quits it and replaces
 * it.
 */
package com.cyrotia.audioguide.ui.components;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import app.guide.PoiItem;
import app.guide.ui.FilterListAdapter;
import app.guide.ui.HotelImageAdapter;

import listeners.FilterResultReadyListener;
import listeners.GroupRecord;
import app.transport.TagFilterClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class FilterViewFast extends RelativeLayout {
    public FilterListAdapter filterSource;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * view; here it only serves to drop a pending searchWordAppliedRunnable on detach.
     */
    public final Handler uiHandler = new Handler();

    /**
     * Recomputes the whole filter, so it picks up whatever search word AppData holds when it runs.
     */
    public final Runnable searchWordAppliedRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("FilterView", "searchWordApplied: ");
            applyFilter();
        }
    };

    /**
     * Worker thread for applyFilterRunnable; after each detach it is a fresh, unstarted instance.
     */
    public HandlerThread filterThread = new HandlerThread("applyFilterTread");
    /**
     * Starts on the constructing thread's looper with nothing posted to it; applyFilter swaps it
     * for a handler on filterThread's looper before each post, and removing callbacks through the
     * old instance still clears the run queued by the previous call, since that run was posted
     * through it.
     */
    public Handler filterHandler = new Handler();
    public final Runnable applyFilterRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on filterThread and reads the AppData state as it is while the run executes.
            HashSet<String> taggedPoiIds = new HashSet<>();
            // With no selected tags and no chosen sub-tags there is nothing to match, so an empty
            // list is published at once.
            if (AppData.getInstance().getSelectedTags().isEmpty()
                    && AppData.getInstance().getSubTagIndexMap().isEmpty()) {
                publishFilterResults(new ArrayList<>());
                return;
            }
            // Union step: a root tag with no entry in the sub-tag map adds all its POIs, otherwise
            // only the POIs of its chosen sub-tags count. Example: root A with POIs {1,2,3} and
            // root B with chosen sub-tags b1 {3,4} and b2 {5} give {1,2,3,4,5}.
            for (PoiTagIndex rootTagId : AppData.getInstance().getSelectedTags()) {
                if (!AppData.getInstance().getSubTagIndexMap().containsKey(rootTagId.getDictionaryNodeId())) {
                    taggedPoiIds.addAll(rootTagId.getAllPoiIds());
                } else {
                    // только под кейворды
                    for (PoiTagIndex tagIndex : AppData.getInstance().getSubTagIndexMap().get(rootTagId.getDictionaryNodeId())) {
                        taggedPoiIds.addAll(tagIndex.getAllPoiIds());
                    }
                }
            }

            // intersect if mode is selected
            if (intersectMode) {
                // Intersect step, narrowing the union: a root tag without chosen sub-tags keeps
                // only POIs found in every one of its child tags, or in the root itself when it
                // has no children, and chosen sub-tags each narrow the set in turn. Continuing the
                // example, A keeps {1,2,3}, b1 leaves {3} and b2 leaves nothing, so an empty list
                // is published.
                for (PoiTagIndex rootTagId : AppData.getInstance().getSelectedTags()) {
                    if (!AppData.getInstance().getSubTagIndexMap().containsKey(rootTagId.getDictionaryNodeId())) {
                        if (!rootTagId.getChildTags().isEmpty()) {
                            for (PoiTagIndex tagIndex : rootTagId.getChildTags().values()) {
                                taggedPoiIds.retainAll(tagIndex.getAllPoiIds());
                            }
                        } else {
                            taggedPoiIds.retainAll(rootTagId.getAllPoiIds());
                        }
                    } else {
                        // только под кейворды
                        for (PoiTagIndex tagIndex : AppData.getInstance().getSubTagIndexMap().get(rootTagId.getDictionaryNodeId())) {
                            taggedPoiIds.retainAll(tagIndex.getAllPoiIds());
                        }
                    }
                }
                // если пересечение не дало ни одного poi, опубликуем пустой результат
                if (taggedPoiIds.isEmpty()) {
                    publishFilterResults(new ArrayList<>());
                    return;
                }
            }

            // наложим текстовый фильтр
            ArrayList<ILabelledImage> textFiltered = new ArrayList<ILabelledImage>();
            // A null or blank search word means a lookup by ids alone; otherwise the trimmed word
            // goes to the two-argument lookup as the text filter.
            if (AppData.getInstance().getMapSearchWordFilter() == null
                    || AppData.getInstance().getMapSearchWordFilter().trim().isEmpty()) {
                textFiltered = GlobalSearchHelper.getFromCurrentDbByIds(new ArrayList<>(taggedPoiIds));
            } else {
                textFiltered = GlobalSearchHelper.getFromCurrentDbByIds(new ArrayList<>(taggedPoiIds), ("" + AppData.getInstance().getMapSearchWordFilter()).trim());
            }

            // заполним список найденных POI
            taggedPoiIds.clear();

            final ArrayList<PoiItem> pois = new ArrayList<>();

            for (ILabelledImage poiDoc : textFiltered) {
                taggedPoiIds.add(poiDoc.getId());
                // Only results that are PoiDocWrapper instances become PoiItems; any other
                // ILabelledImage is skipped.
                if (!(poiDoc instanceof PoiDocWrapper)) continue;
                pois.add(new PoiItem((PoiDocWrapper) poiDoc));
            }
            // Called on filterThread; publishFilterResults moves the UI work to the main thread.
            publishFilterResults(pois);
        }
    };

    /**
     * Flipped on the main thread by the latch click and read by applyFilterRunnable on
     * filterThread when a run executes; false means the union of the selected tags.
     */
    public boolean intersectMode = false;
    public static final AtomicInteger idCounter = new AtomicInteger(1);
    public EditText searchEditText;
    /**
     * Latest published list; each publish replaces the reference instead of clearing the old list.
     */
    public List<PoiItem> filterResults = new ArrayList<>();
    public RecyclerView tagRecyclerView;
    public RecyclerView subTagRecyclerView;
    public HotelImageAdapter filterModel;

    public LinearLayoutManager linearLayoutManager;
    public GridLayoutManager gridLayoutManager;

    public LinearLayout selectedItemsPanel;
    public TextView poiCountText;
    /**
     * Dictionary entries for the root tags of the last loadFilterData call, sorted by name, with
     * the currently selected tags removed.
     */
    public List<ILabelledImage> filteredImages = new ArrayList<>();
    public FilterResultReadyListener filterResultReadyListener;
    /**
     * Maps entry id to entry; it is filled before selected tags are removed from filteredImages,
     * so it still holds them.
     */
    public Map<String, ILabelledImage> imagesById = new HashMap<>();
    /**
     * Root tags of the last loadFilterData call keyed by dictionary node id; its keys are the ids
     * fetched into filteredImages.
     */
    public Map<String, PoiTagIndex> tagsByNodeId = new HashMap<>();

    public RelativeLayout selectAllLayout;
    public ImageView selectAllButton;
    public CardView okButton;
    public RelativeLayout latchLayout;
    public HorizontalScrollView selectedItemsScroll;
    public TextView latchIntersectText;
    public TextView latchUnionText;
    public ImageView intersectOrUnionIcon;
    public LinearLayout clearIcon;

    public FilterViewFast(Context context, AttributeSet set) {
        super(context, set);
        gridMode = 0;

        // большой экран: не меньше 800dp по ширине и по высоте
        screenDensity = AGApplication.instance.getResources().getDisplayMetrics().density;
        int widthPx = AGApplication.instance.getResources().getDisplayMetrics().widthPixels;
        // The int casts truncate, so 799.9dp counts as 799 and fails the 800dp test.
        int widthDp = (int) ((widthPx / screenDensity));
        int heightPx = AGApplication.instance.getResources().getDisplayMetrics().heightPixels;
        int heightDp = (int) ((heightPx / screenDensity));

        // Both sides must reach 800dp. Example: 1600 by 2560 px at density 2.0 is 800 by 1280 dp,
        // so gridMode becomes 2, while 1200 by 1920 px at that density stays 0.
        if (widthDp >= 800 && heightDp >= 800) {
            gridMode = 2;
        }

        // Инфлэйтим разметку из файла (Это название XML-файла в папке layout)
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout as children of this view, so the findViewById calls below find its
        // widgets.
        inflater.inflate(R.layout.filter_layout_fast, this);
        // In the layout editor preview, nothing past this point runs. filterThread is not started
        // and all view fields stay null. filterThread is started here and, after a detach, in
        // onAttachedToWindow, and a HandlerThread can be started once.
        if (isInEditMode()) {
            return;
        }

        // фильтрация POI по ключевым словам in/union
        filterThread.start();

        searchEditText = findViewById(R.id.searchWordText);
        clearIcon = findViewById(R.id.clear_icon);
        tagRecyclerView = findViewById(R.id.hotelInfoFilterRecyclerView);
        // 2dp of side padding, converted with the application's display density.
        tagRecyclerView.setPadding((int) (2 * screenDensity), 0, (int) (2 * screenDensity), 0);
        subTagRecyclerView = findViewById(R.id.hotelInfoSubFilterRecyclerView);
        selectedItemsPanel = findViewById(R.id.selectedItemsLLPanel);
        poiCountText = findViewById(R.id.poiFiltered);
        latchLayout = findViewById(R.id.latchRL);
        selectedItemsScroll = findViewById(R.id.horScrollView);
        latchIntersectText = findViewById(R.id.latchIntersectTV);
        latchUnionText = findViewById(R.id.latchUnionTV);
        intersectOrUnionIcon = findViewById(R.id.intersectOrUnionLatchIV);

        selectAllButton = findViewById(R.id.menu_select_all_button);
        selectAllLayout = findViewById(R.id.menu_select_all_button_RL);
        okButton = findViewById(R.id.menu_ok_button);

        // вычисляем ориентацию и выбираем формат отображения
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && gridMode == 2) {
            gridLayoutManager = new GridLayoutManager(getContext(), 6);
        } else {
            gridLayoutManager = new GridLayoutManager(getContext(), 4);
        }
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        tagRecyclerView.setLayoutManager(gridLayoutManager);

        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        subTagRecyclerView.setLayoutManager(linearLayoutManager);

        // The latch flips between union and intersection, redraws itself and recomputes the
        // results in the new mode.
        latchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intersectMode = !intersectMode;

                // обновим картинку latch Кнопки
                updateLatchState();
                applyFilter();
            }
        });

        // Clears the field and the stored search word; this handler does not call applyFilter
        // itself.
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
                AppData.getInstance().setMapSearchWordFilter("");
            }
        });

        // Latch visibility and look follow AppData's selected tags and intersectMode as they are
        // at construction.
        updateLatchVisibility();
        updateLatchState();
    }

    /**
     * Field initializers run before the constructor body even though these are declared below it,
     * so the constructor's writes are the values that stay.
     */
    public float screenDensity;
    public int gridMode = 0;

    /**
     * A view attached again after onDetachedFromWindow starts the fresh filterThread left there.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach the thread started in the constructor is already past NEW, so this
        // only starts the replacement made on detach.
        if (!isInEditMode() && filterThread.getState() == Thread.State.NEW) {
            filterThread.start();
        }
    }

    /**
     * The view's end quits filterThread, after the run it may hold, and drops a pending search
     * word run, which would find no started thread.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        uiHandler.removeCallbacks(searchWordAppliedRunnable);
        filterThread.quitSafely();
        // A quit thread cannot be started again, so a new unstarted instance waits here for the
        // next attach.
        filterThread = new HandlerThread("applyFilterTread");
    }

    /**
     * Обновляет состояние Latch кнопки (внешний вид и текст)
     */
    public final void updateLatchState() {
        // Intersection shows the intersect label at full alpha and the icon turned 180 degrees;
        // union dims that label to half alpha and turns the icon back to 0.
        if (intersectMode) {
            latchIntersectText.setAlpha(1.0f);
            latchUnionText.setAlpha(0.5f);

            final float rotation = 180;
            intersectOrUnionIcon.setRotation(rotation);
        } else {

            latchIntersectText.setAlpha(0.5f);
            latchUnionText.setAlpha(1.0f);

            final float rotation = 0;
            intersectOrUnionIcon.setRotation(rotation);
        }
    }

    /**
     * Sorts by trimmed name, ignoring case. An item with a null name sorts before one with a
     * non-null name, and two null names are equal.
     */
    public Comparator<ILabelledImage> nameComparator = new Comparator<ILabelledImage>() {
        @Override
        public int compare(ILabelledImage o1, ILabelledImage o2) {
            final String s1 = o1.getName();
            final String s2 = o2.getName();
            if (s1 == null) return s2 == null ? 0 : -1;
            if (s2 == null) return 1;
            return s1.trim().compareToIgnoreCase(s2.trim());
        }
    };

    /**
     * Uses the filled square when rootTagId is in AppData's selected set and the plain one
     * otherwise; membership depends on PoiTagIndex equality.
     */
    public static void updateSelectAllIcon(FilterViewFast fast, PoiTagIndex rootTagId) {
        boolean isSelected = AppData.getInstance().getSelectedTags().contains(rootTagId);
        fast.selectAllButton.setBackgroundResource(isSelected ? R.drawable.ic_background_square_2 : R.drawable.ic_background_square);
    }

    /**
     * Прячет список подтегов и показывает список тегов
     */
    public static void hideSubTagList(FilterViewFast fast) {
        fast.subTagRecyclerView.setVisibility(View.GONE);
        fast.selectAllLayout.setVisibility(View.GONE);
        fast.okButton.setVisibility(View.GONE);
        fast.tagRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * poiIds must be non-null, since it is copied into a HashSet. The selectedTags argument is
     * used only when AppData holds no selected tags yet.
     */
    public void loadFilterData(List<String> poiIds, Set<PoiTagIndex> selectedTags) {
        // кейворды для подписи (словарные)
        final PoiTagIndex rootWords = AppData.getInstance().getFilterPoiCache();
        // фильтруем поиск по указанным выше заранее id
        rootWords.filterByPoiIds(new HashSet<>(poiIds));
        // приведем дерево к нужному виду
        rootWords.reduceTreeLevels();

        // Read after filterByPoiIds and reduceTreeLevels have been called on the cached index.
        final Map<String, PoiTagIndex> rootTagMap = rootWords.getChildTags();

        final ArrayList<PoiTagIndex> rootTags = new ArrayList<>(rootTagMap.values());

        // найдем таблицу Id=>тэг
        tagsByNodeId.clear();
        for (PoiTagIndex t : rootTags) {
            tagsByNodeId.put(t.getDictionaryNodeId(), t);
        }

        // Fetches one entry per root-tag node id and sorts them by trimmed, case-insensitive name.
        filteredImages = GlobalSearchHelper.getFromCurrentDbByIds(new ArrayList<>(tagsByNodeId.keySet()));
        Collections.sort(filteredImages, nameComparator);

        // найдем таблицу Id=>POI
        imagesById.clear();
        for (ILabelledImage im : filteredImages) {
            imagesById.put(im.getId(), im);
        }

        if (AppData.getInstance().getSelectedTags().isEmpty()) {
            // Если множество выбранных тэгов пусто, добавим в него переданные
            AppData.getInstance().getSelectedTags().addAll(selectedTags);
        }

        // Убираем выбранные теги с общего списка тегов
        for (PoiTagIndex rootTagId : AppData.getInstance().getSelectedTags()) {
            //  найдем его индекс
            int index = filteredImages.indexOf(imagesById.get(rootTagId.getDictionaryNodeId()));
            // For a selected tag outside the current roots, imagesById has no entry and indexOf
            // finds no match, so nothing is removed for it.
            if (index >= 0 && index < filteredImages.size()) {
                // удалим
                filteredImages.remove(index);
            }
        }

        // восстанавливаем фразу поиска
        if (AppData.getInstance().getMapSearchWordFilter() != null && !AppData.getInstance().getMapSearchWordFilter().isEmpty()) {
            // Only a non-empty stored word is written, so an empty one leaves the field's text
            // unchanged.
            searchEditText.setText(AppData.getInstance().getMapSearchWordFilter());
        }

        // The chips and latch reflect the selected set first, and the POI results are recomputed
        // from that set last.
        renderSelectedTags();

        updateLatchVisibility();

        applyFilter();
    }

    /**
     * Наполняет список (панель) выбранными тэгами
     */
    public final void renderSelectedTags() {
        // Rebuilds every chip from scratch for the current selected tags, then scrolls the panel
        // to its end.
        selectedItemsPanel .removeAllViews();

        float scaleFactor = 1.0f;
        // Sizes are dp times the system density, enlarged by half on larger screen classes.
        // Example: at density 2.0 with screenSizeClass 1, a 60dp chip is 60 × 2.0 × 1.5 = 180 px
        // tall.
        if (AGActionBarActivity.screenSizeClass > 0) { scaleFactor = 1.5f; }
        for (PoiTagIndex rootTagId : AppData.getInstance().getSelectedTags()) {
            float scale = Resources.getSystem().getDisplayMetrics().density;


            // ## Основной View
            RelativeLayout mainLayout = new RelativeLayout(getContext());
            mainLayout.setPadding((int) (0f * scale * scaleFactor), (int) (4f * scale * scaleFactor), (int) (4f * scale * scaleFactor), (int) (4f * scale * scaleFactor));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) (60f * scale * scaleFactor));

            layoutParams.setMargins((int) (0f * scale * scaleFactor), (int) (0f * scale * scaleFactor), (int) (4f * scale * scaleFactor),(int) (0f * scale * scaleFactor));
            mainLayout.setLayoutParams(layoutParams);


            // ## Основной Button
            LinearLayout insideLayout = new LinearLayout(getContext());
            insideLayout.setGravity(Gravity.CENTER);
            insideLayout.setBackground(AGApplication.instance.getResources().getDrawable(R.drawable.border_show_button_2));
            insideLayout.setPadding((int) (4f * scale * scaleFactor), (int) (4f * scale * scaleFactor), (int) (4f * scale * scaleFactor), (int) (4f * scale * scaleFactor));

            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) (40f * scale * scaleFactor));
            // The 40dp button sits at the bottom of the 60dp chip, leaving 20dp above it for the
            // badge and the cross.
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            insideLayout.setLayoutParams(layoutParams1);

            // ## Точка - красная
            ImageView badgeImageView = new ImageView(getContext());
            badgeImageView.setImageResource(R.drawable.red_circle);

            // 12dp red dot placed 14dp from the left and 7dp from the top of the chip; it is added
            // first, so it lies under later children until bringToFront.
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
                    (int) (12 * scale* scaleFactor), (int) (12 * scale* scaleFactor));
            badgeParams.setMargins((int) (14 * scale* scaleFactor), (int) (7 * scale* scaleFactor), 0, 0);

            badgeImageView.setLayoutParams(badgeParams);
            final ImageView badgeImage = badgeImageView;

            badgeImage.setVisibility(View.INVISIBLE);
            mainLayout .addView(badgeImageView);

            // ## Зеленая стрелка - открывает список подтегов для выбора
            if (rootTagId.getChildTags().size() > 0) {

                // Only tags with child tags get the arrow; its TagFilterClickListener receives
                // this view, the arrow, the tag, the chip and the badge.
                ImageView arrowImageView = new ImageView(getContext());
                arrowImageView.setImageResource(R.drawable.green_arrow);
                arrowImageView.setPadding((int) (10f * scale* scaleFactor), (int) (10f * scale* scaleFactor), (int) (10f * scale* scaleFactor), (int) (10f * scale* scaleFactor));
                LinearLayout.LayoutParams arrParams =new LinearLayout.LayoutParams((int) (32 * scale* scaleFactor), (int) (32 * scale* scaleFactor));

                arrowImageView.setLayoutParams(arrParams);
                insideLayout.addView(arrowImageView);

                final ImageView finalArrowImageView = arrowImageView;
                arrowImageView.setOnClickListener(new TagFilterClickListener(this, finalArrowImageView, rootTagId, mainLayout, badgeImage));
            }

            // ## Надпись
            TextView textView = new TextView(getContext());

            textView.setTextColor(getResources().getColor( R.color.colorPrimary2));
            textView.setTextSize(14f);
            // The cast needs the view's context to be an AGActionBarActivity; class 1 gives 18sp
            // text, class 2 gives 20sp, and any other class keeps 14sp.
            if (((AGActionBarActivity)getContext()).screenSizeClass == 1) {
                textView.setTextSize(18f);
            }
            if (((AGActionBarActivity)getContext()).screenSizeClass == 2) {
                textView.setTextSize(20f);
            }

            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);


            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

            // The dictionary node for the tag's id must exist, since its name is read directly.
            String name = AppData.getInstance().getNodeById(rootTagId.getDictionaryNodeId()).getName();
            textView.setText(name);
            LinearLayout.LayoutParams textParams =new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) (40f * scale* scaleFactor));

            // With the arrow on the left, the label needs no left padding; without it, the label
            // gets 10dp on both sides.
            if (rootTagId.getChildTags().size() > 0) {
                textView.setPadding(0, 0, (int) (10f * scale* scaleFactor), (int) (4f * scale* scaleFactor));
            } else {
                textView.setPadding( (int) (10f * scale* scaleFactor), 0, (int) (10f * scale* scaleFactor), (int) (4f * scale* scaleFactor));
            }

            textView.setLayoutParams(textParams);


            textView.setGravity(Gravity.CENTER);


            insideLayout.addView(textView);

            mainLayout.addView(insideLayout);


            // ## Крестик - убрать тег из выбранных (фильр)
            ImageView crossImageView = new ImageView(this.getContext());
            crossImageView.setImageResource(R.drawable.filter_cross);
            crossImageView.setPadding((int) (16 * scale * scaleFactor), 0, 0, (int) (16 * scale * scaleFactor));

            // The generated id lets the cross refer to the button in its layout rule.
            int id = View.generateViewId();
            insideLayout.setId(id);

            // # Размер иконки = высоте основной кнопки
            RelativeLayout.LayoutParams crossParams = new RelativeLayout.LayoutParams((int) (40f * scale * scaleFactor), (int) (40f * scale * scaleFactor));

            // The cross shares the button's right edge and, being added after it, is drawn over
            // the button's top right.
            crossParams.addRule(RelativeLayout.ALIGN_RIGHT, id);
            crossImageView.setLayoutParams(crossParams);

            // ## Клик на кнопку removeTag
            crossImageView.setOnClickListener(new GroupRecord(this, rootTagId));

            // ## Присоединение кнопки removeTag к Основному Виджет
            mainLayout.addView(crossImageView);

            // ## Рисуем точку, если выбраны не все подтеги
            if (AppData.getInstance().getSubTagIndexMap().containsKey(rootTagId.getDictionaryNodeId())
                    && AppData.getInstance().getSubTagIndexMap().get(rootTagId.getDictionaryNodeId()).size() < rootTagId.getChildTags().size()) {
                // Shown when only some sub-tags are chosen: 2 of 5 chosen shows the dot, while no
                // map entry or all 5 chosen hides it; bringToFront lifts it above the button and
                // the cross.
                badgeImage.setVisibility(View.VISIBLE);
                badgeImage.bringToFront();
            } else {
                badgeImage.setVisibility(View.INVISIBLE);
            }

            selectedItemsPanel.addView(mainLayout);

        }
        scrollSelectedToEnd();

    }

    public final void scrollSelectedToEnd() {
        // HorizontalScrollView clamps scrollTo to its content, so animating to 9000 px ends at the
        // right edge of any narrower panel.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(selectedItemsScroll, "scrollX", 9000);
        objectAnimator.start();
    }

    public final void applyFilter() {
        // отменяем очередную фильтрацию
        poiCountText.setText("--");
        // Only a queued run is removed; a run already executing on filterThread finishes and still
        // publishes its result.
        filterHandler.removeCallbacks(applyFilterRunnable);
        // getLooper waits for the looper of a running thread, which is why filterThread has to be
        // started when this runs.
        filterHandler = new Handler(filterThread.getLooper());

        filterHandler.post(applyFilterRunnable);
    }

    public final void publishFilterResults(List<PoiItem> result) {
        // Called on filterThread. The main-thread post reads the field, not the argument, so if a
        // newer publish lands before an older post runs, both posts show the newer list.
        filterResults = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The count replaces the "--" set by applyFilter.
                poiCountText.setText("" + filterResults.size());
                if (filterResultReadyListener != null) {
                    filterResultReadyListener.filterResultsReady(filterResults);
                }
            }
        });

    }

    public FilterResultReadyListener getFilterResultReadyListener() {
        return filterResultReadyListener;
    }

    /**
     * A null listener is allowed; results then only update the count text.
     */
    public void setFilterResultReadyListener(FilterResultReadyListener listener) {
        this.filterResultReadyListener = listener;
    }

    public final void updateLatchVisibility() {
        // Example: two selected tags, or one tag with child tags, show the latch; a single tag
        // without children hides it.
        if (AppData.getInstance().getSelectedTags().size() > 1
                || (AppData.getInstance().getSelectedTags().size() == 1 && !AppData.getInstance().getSelectedTags().iterator().next().getChildTags().isEmpty())) {
            latchLayout.setVisibility(View.VISIBLE);
        } else {
            latchLayout.setVisibility(View.GONE);
        }
    }
}
