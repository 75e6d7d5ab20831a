/*
 * Shows a paged health introduction whose source URL and follow-up screen arrive in the launching
 * Intent, then moves on or returns. onCreate validates the extras, attaches the services list
 * fragment, sizes the splash and controls from the screen width, and then either starts
 * HelpFetchTask or reads the database. onPostExecute stores a fresh download in the database and
 * passes the stored rows to showIntroPages. The pager listener, onNext, onPrev and onSkip drive
 * page changes and the dots drawn by updateDots, and proceedToNextScreen ends the flow. introUrl
 * is static because the static task reads it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import app.guide.ui.IntroHealthPagerAdapter;
import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;

import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HelpData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.components.hotels.BottomToolbar;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.trncic.library.DottedProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Affiche les écrans d'introduction santé dans un ViewPager.
 */
public class HotelInfoIntroHealthActivity extends TaskHostActivity {

    // State
    public ViewPager viewPager;
    /**
     * Class name, relative to the activities package, of the screen opened after the intro. It is
     * also the key under which completion is saved.
     */
    public String activityClassName;
    /**
     * True when the intro was opened from a button; leaving then goes back instead of opening
     * activityClassName.
     */
    public Boolean fromButtonClick;
    public final List<ScreenItem> screenItems = new ArrayList<>();
    /**
     * Static so that the static HelpFetchTask can build its request from it. Every onCreate
     * overwrites it, so the most recently created instance wins.
     */
    public static String introUrl;
    public IntroHealthPagerAdapter introAdapter;

    // UI
    public TextView backText;
    public TextView nextText;
    public CardView nextCard;
    public TextView skipText;

    // Metrics / layout
    public int screenWidthPx = 0;
    public int screenWidthDp = 0;
    /**
     * Dot diameter in pixels, one thirtieth of the screen width. It also serves as the base unit
     * for margins and padding.
     */
    public int dotSizePx = 0;

    private static final String TAG = "HotelInfoIntroHealthActivity";
    /**
     * Passed to startTask and checked in onPostExecute to recognise the download result.
     */
    private static final String TAG_TASK = "G_H";

    /**
     * Background download of the intro items: appends the current language to introUrl and returns
     * the ResponseHolder that onPostExecute casts back.
     */
    public static class HelpFetchTask extends AGAsyncTask {
        @Override
        public Object doInBackground(Object[] args) {
            String lang = AppPreferences.instance.getCurrentLanguage();
            return HttpRequestHelper.sendHttpRequest(
                    introUrl + lang, "", HelpData[].class, false
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_health);

        // Récupération des extras
        final Bundle extras = getIntent().getExtras();
        // Without extras, introUrl is cleared and activityClassName stays null, so the guard below
        // finishes the screen.
        if (extras == null) {
            introUrl = null;
        } else {
            activityClassName = extras.getString("activityClassName", null);
            fromButtonClick   = extras.getBoolean("isFromButtonClick", false);
            extras.getInt("pageNbr", -1);
            introUrl = extras.getString("url", null);
        }

        // Garde-fou
        if (introUrl == null || activityClassName == null) {
            // Passing this guard means extras were present, so fromButtonClick holds a real
            // Boolean when proceedToNextScreen unboxes it.
            finish();
            return;
        }

        // Cache / téléchargement de la liste des services
        if (savedInstanceState == null) {
            File cacheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
            // The services fragment is created only with a non-empty cached list or a connection;
            // otherwise the services button is hidden.
            if ((cacheFile.exists() && cacheFile.length() != 0) || AppState.isMobileDataConnected()) {
                serviceListFragment = new CommonServicesListFragment();
                serviceListFragment.activity = this;
                serviceListFragment.setRetainInstance(true);
                serviceListFragment.cacheFile = cacheFile;
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.serviceListContainer, serviceListFragment, "777")
                        .commit();
            } else {
                showServicesButton = false;
            }
        } else {
            // On recreation, the retained fragment is re-attached by tag. If it is missing,
            // serviceListFragment is left null and the exception is ignored.
            try {
                serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                serviceListFragment.activity = this;
            } catch (Exception ignored) { }
        }

        setupToolbar(ResourceProvider.getStringForCurrentLocale(R.string.how_it_works_3));

        // Affichage des parties non masquées
        LinearLayout supportLayout = findViewById(R.id.support_layout);
        supportLayout.setVisibility(View.VISIBLE);
        BottomToolbar toolbar = findViewById(R.id.bottom_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        // Métriques
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidthPx = displayMetrics.widthPixels;
        // Pixel width divided by density gives the width in dp; for example, 1080 px at density 3
        // is 360 dp, which later picks the text sizes.
        float dpWidth = screenWidthPx / displayMetrics.density;
        screenWidthDp = (int) dpWidth;

        // Splash image responsive
        ImageView splash = findViewById(R.id.splashImage);
        // The splash takes 50%, 40% or 30% of the screen width by size class, with a height of
        // 1.42 times that width; 1080 px at class 0 gives 540 x 766 px.
        float imageWidth = 0.5f;
        if (AGActionBarActivity.screenSizeClass == 1) imageWidth = 0.4f;
        if (AGActionBarActivity.screenSizeClass == 2) imageWidth = 0.3f;
        splash.getLayoutParams().width  = (int) (screenWidthPx * imageWidth);
        splash.getLayoutParams().height = (int) (screenWidthPx * imageWidth * 1.42f);

        // Splash progress
        DottedProgressBar progressBar = findViewById(R.id.progress);
        progressBar.startProgress();

        // Références UI
        viewPager = findViewById(R.id.viewpager);
        nextCard  = findViewById(R.id.nextCV);
        backText  = findViewById(R.id.backTV);
        nextText  = findViewById(R.id.nextTV);
        skipText  = findViewById(R.id.skipTV);

        // For example, a screen 1080 px wide gives 36 px dots.
        dotSizePx = (int) (screenWidthPx / 30.0f);
        LinearLayout buttonsContainer = findViewById(R.id.buttonsLL);

        // The button row narrows from 70% to 60% or 50% of the screen on larger size classes and
        // gets a bottom margin of two dot sizes.
        int buttonsWidth = (int) (displayMetrics.widthPixels * 0.7f);
        if (AGActionBarActivity.screenSizeClass == 1) buttonsWidth = (int) (displayMetrics.widthPixels * 0.6f);
        else if (AGActionBarActivity.screenSizeClass == 2) buttonsWidth = (int) (displayMetrics.widthPixels * 0.5f);

        LinearLayout.LayoutParams buttonsLp = new LinearLayout.LayoutParams(buttonsWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonsLp.setMargins(0, 0, 0, dotSizePx * 2);
        buttonsContainer.setLayoutParams(buttonsLp);

        // Back starts dimmed because the pager opens on the first page.
        backText.setAlpha(0.3f);

        ViewGroup.MarginLayoutParams cardLp = (ViewGroup.MarginLayoutParams) nextCard.getLayoutParams();
        cardLp.setMargins(0, dotSizePx, 0, dotSizePx);
        nextCard.requestLayout();
        nextText.setPadding(0, dotSizePx, 0, dotSizePx);

        // Text size grows with width: 18 below 500 dp and 24 from 500 dp. From 800 dp, back and
        // skip go to 28 while next stays at 24.
        nextText.setTextSize(18);
        backText.setTextSize(18);
        skipText.setTextSize(18);
        if (screenWidthDp >= 500) { nextText.setTextSize(24); backText.setTextSize(24); skipText.setTextSize(24); }
        if (screenWidthDp >= 800) { nextText.setTextSize(24); backText.setTextSize(28); skipText.setTextSize(28); }

        // Chargement
        if (AppState.isMobileDataConnected()) {
            startTask(new HelpFetchTask(), "", TAG_TASK);
        } else {
            loadIntroFromDb();
        }
    }

    /** Callback de la tâche de téléchargement. */
    @Override
    public void onPostExecute(Object result, String tag) {
        // The download is rejected and the database used instead when there is no holder, when it
        // carries a response code, or when it has no payload.
        final ResponseHolder response = (ResponseHolder) result;

        if (response == null || response.getResponseCode() != null || response.getResponse() == null) {
            loadIntroFromDb();
            return;
        }

        if (tag.equals(TAG_TASK)) {
            final HelpData[] helpArray = (HelpData[]) response.getResponse();

            // A non-empty download replaces the whole stored table, with each row saved under
            // activityClassName; a row that fails is logged and the others are still saved.
            if (helpArray.length > 0 && helpArray.length != 0) {
                try {
                    final PushHistoryDB db = PushHistoryDB.getInstance();
                    db.deleteAllRowsInIntroHealthHelp();
                    for (HelpData item : helpArray) {
                        try { db.insertOrUpdateIntroHealthHelp(item, activityClassName);
                        } catch (Exception ex) { Logger2.error(TAG, "Exception!!!", ex); }
                    }
                } catch (Exception ex) {
                    Logger2.error(TAG, "Exception!!!", ex);
                }
            }

            try {
                // Rows read back from the database take precedence; the raw download is shown only
                // if the table is still empty. Any failure here skips straight to the next screen.
                final List<HelpData> rows = PushHistoryDB.getInstance().getAllIntroHealthHelpRows();
                if (!rows.isEmpty()) {
                    final HelpData[] fromDb = new HelpData[rows.size()];
                    for (int j = 0; j < rows.size(); j++) {
                        fromDb[j] = rows.get(j);
                    }
                    showIntroPages(fromDb);
                } else {
                    showIntroPages(helpArray);
                }
            } catch (Exception ex) {
                Logger2.error(TAG, "Exception!!!", ex);
                proceedToNextScreen();
            }
        }
    }

    /** Construit et affiche le ViewPager. */
    public final void showIntroPages(HelpData[] pages) {
        // An empty list skips the intro entirely.
        if (pages.length == 0) { proceedToNextScreen(); return; }

        // UI visibility
        LinearLayout bottomControls = findViewById(R.id.bottomControls);
        bottomControls.setVisibility(View.VISIBLE);
        LinearLayout splashLL = findViewById(R.id.splashLL);
        splashLL.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        bottomControls.setPadding(0, dotSizePx, 0, 0);

        final ArrayList<String> titles = new ArrayList<>();
        final ArrayList<String> descriptions = new ArrayList<>();
        final ArrayList<String> imageUrls = new ArrayList<>();

        for (HelpData item : pages) {
            try {
                titles.add(item.getTitle());
                descriptions.add(item.getDescription());
                imageUrls.add(item.getImageUrl());
            } catch (Exception ignore) { }
        }

        screenItems.clear();
        int index = 0;
        for (int i = 0; i < titles.size(); i++) {
            try {
                final String title = titles.get(i);
                final String description = descriptions.get(i);
                final String imageUrl = imageUrls.get(i);
                // A page needs a non-null title and description and a non-empty image URL. index
                // counts only kept pages, so pager positions stay consecutive.
                if (title != null && description != null && imageUrl != null && !imageUrl.isEmpty()) {
                    screenItems.add(new ScreenItem(index, titles.get(i), descriptions.get(i), imageUrls.get(i)));
                    index++;
                }
            } catch (Exception ignore) { }
        }

        // Pager
        introAdapter = new IntroHealthPagerAdapter(this, screenItems, screenWidthDp, AGActionBarActivity.displayMetrics.widthPixels, dotSizePx);
        viewPager.setAdapter(introAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            // Back is dimmed on the first page. On the last page, the next label switches to the
            // my_trace string, because the next tap there leaves the intro.
            @Override public void onPageSelected(int position) {
                backText.setAlpha(position == 0 ? 0.3f : 1.0f);
                nextText.setText(getResources().getString(R.string.next2));
                if (position == introAdapter.getCount() - 1) {
                    nextText.setText(getResources().getString(R.string.my_trace));
                }
                updateDots(position);
            }
            @Override public void onPageScrollStateChanged(int state) {}
        });

        // The dots for page 0 are drawn directly here.
        viewPager.setCurrentItem(0);
        updateDots(0);
    }

    /** Charge la liste d’intros depuis la base et affiche. */
    public final void loadIntroFromDb() {
        // Offline or rejected-download path: with no stored rows, a toast is shown and the intro
        // is skipped.
        final List<HelpData> dbRows = PushHistoryDB.getInstance().getAllIntroHealthHelpRows();
        if (!dbRows.isEmpty()) {
            HelpData[] pages = new HelpData[dbRows.size()];
            for (int j = 0; j < dbRows.size(); j++) pages[j] = dbRows.get(j);
            showIntroPages(pages);
        } else {
            AGActionBarActivity.showToast(getString(R.string.wrong_response));
            proceedToNextScreen();
        }
    }

    /** Navigation manuelle (flèche). */
    public void onNext(View view) {
        // On the last page, the intro is recorded as seen for activityClassName before moving on;
        // otherwise the pager scrolls one page right.
        if (viewPager.getCurrentItem() == introAdapter.getCount() - 1) {
            AppPreferences.instance.addIntroHealthFile(activityClassName);
            proceedToNextScreen();
        } else {
            viewPager.arrowScroll(View.FOCUS_RIGHT);
        }
    }

    /** Navigation manuelle (retour). */
    public void onPrev(View view) {
        viewPager.arrowScroll(View.FOCUS_LEFT);
    }

    /** Skip explicite. */
    public void onSkip(View view) {
        // Skipping records the intro as seen, just as finishing it does.
        AppPreferences.instance.addIntroHealthFile(activityClassName);
        proceedToNextScreen();
    }

    /** Met à jour les “dots”. */
    public final void updateDots(int pageIndex) {
        LinearLayout dotsLayout = findViewById(R.id.dotsLL);
        // All dots are rebuilt on every call, one per kept page.
        dotsLayout.removeAllViewsInLayout();

        ImageView[] dots = new ImageView[screenItems.size()];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(this);

            Bitmap bmp = Bitmap.createBitmap(dotSizePx, dotSizePx, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.color_red));
            // The current dot is fully opaque and the others are at 30%. Each dot is a filled red
            // circle in a dotSizePx bitmap with half a dot of margin on each side, so 36 px dots
            // sit 36 px apart.
            if (pageIndex != i) dots[i].setAlpha(0.3f);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(dotSizePx / 2f, dotSizePx / 2f, dotSizePx / 2f, paint);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins((int) (dotSizePx / 2f), 0, (int) (dotSizePx / 2f), 0);
            dots[i].setLayoutParams(lp);
            dots[i].setBackground(new BitmapDrawable(getResources(), bmp));

            dotsLayout.addView(dots[i]);
        }
    }

    /** Avance vers l’activité cible, ou revient en arrière si l’intro a été ouverte par un bouton. */
    public final void proceedToNextScreen() {
        try {
            // No target class is needed on this path, and this method does not mark the intro as
            // seen.
            if (fromButtonClick) {
                // Retour manuel => quitter l’écran d’intro
                onBackPressed();
                return;
            }
            // The package prefix has no trailing dot, so activityClassName must begin with its own
            // separator. The target starts with empty extras, and this screen finishes without a
            // transition. If the class is not found, the error is logged and the intro stays open.
            Class activityClass = Class.forName("com.cyrotia.audioguide.ui.activities" + activityClassName);
            final Intent intent = new Intent(this, activityClass);
            final Bundle extras = new Bundle();
            intent.putExtras(extras);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
            return;
        } catch (Exception ex) {
            Logger2.error(TAG, "Exception!!!", ex);
        }
    }
}
