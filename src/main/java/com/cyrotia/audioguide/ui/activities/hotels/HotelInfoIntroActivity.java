/*
 * Shows a series of help pages in a ViewPager in one of two modes. onCreate picks the mode. When
 * no menu list was passed and the page number is -1, it shows a splash and sizes the controls. It
 * then either starts a network task tagged "G_H" or reads cached rows from the local database.
 * onPostExecute stores the fetched rows, reads them back and passes them to showIntroPages, which
 * filters them into ScreenItems and draws the dot indicator. In the other mode it pages through
 * the passed menu items under a toolbar, with an optional services list fragment. goToNextScreen
 * and loadIntroHelpRows either open the activity named by activityClassName or go back.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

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
import app.guide.ui.IntroPagerAdapter;
import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Displays the intro help pages. */
public class HotelInfoIntroActivity extends TaskHostActivity {

    /* members */
    public IntroPagerAdapter pagerAdapter;
    /**
     * Assigned in both branches of onCreate; showIntroPages and the button handlers assume it is
     * set.
     */
    public ViewPager pager;

    public CardView nextCard;

    /**
     * backText is dimmed to 0.3 alpha while the first page is shown and fully opaque on later
     * pages.
     */
    public TextView skipText;
    public TextView nextText;
    public TextView backText;
    /**
     * activityClassName is a suffix starting with a dot, appended to the activities package to
     * find the next screen; storedData is forwarded unchanged to that screen.
     */
    public String activityClassName,storedData;
    public Boolean isFromMenu = false;
    /**
     * Whether this is null decides the mode in onCreate, goToNextScreen and loadIntroHelpRows, so
     * an empty list and null behave differently.
     */
    public List<ScreenItem> menuList = new ArrayList<>();
    /**
     * Boxed Integer, but comparing with the int literal -1 unboxes it, so the check compares
     * values; -1 means no page was requested.
     */
    public Integer pageNumber = -1;
    /**
     * Holds only the pages that passed the filter in showIntroPages; its size sets the number of
     * dots.
     */
    public final List<ScreenItem> screenItems = new ArrayList<>();
    /**
     * Set in onCreate to screen width / 30, for example 1080 / 30 = 36 px, and reused for dot
     * diameter, margins and padding.
     */
    public int dotSize = 0;
    public int screenWidthPx = 0;
    public int screenWidthDp = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // Set before reading extras so that it has a value even when the intent carries no extras.
        activityClassName = ".hotels.HotelInfoStartPageActivity";//default value
        // use Bundle object (from Intent) to get data
        Bundle extras = getIntent().getExtras();
        // With no extras at all, menuList keeps its initial empty list rather than null, so the
        // menu branch below runs.
        if (extras != null) {
            // get data via the keys
            activityClassName = extras.getString("activityClassName",".hotels.HotelInfoStartPageActivity");//if the value with key 'activityClassName' is not found in extras, return the default value '.hotels.HotelInfoStartPageActivity'
            isFromMenu = extras.getBoolean("isFromMenu",false);
            menuList =  extras.getParcelableArrayList("mListFromMenu");
            pageNumber = extras.getInt("pageNbr", -1);
            this.storedData = extras.getString("dataStringStoredInIntro", null);

        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidthPx = metrics.widthPixels;
        // Converts pixels to dp, for example 1080 px at density 2.625 gives 411 dp; the text-size
        // thresholds below use this value.
        screenWidthDp = (int) (screenWidthPx/metrics.density);

        // Chooses the mode: no menu list and no page number means the splash-and-load flow,
        // anything else means paging through the passed menu items.
        if (menuList == null && pageNumber == -1){
            ImageView image = findViewById(R.id.splashImage);
            float proportions = 0.5f;
            if (AGActionBarActivity.screenSizeClass == 1)  proportions = 0.4f;
            if (AGActionBarActivity.screenSizeClass == 2)  proportions = 0.3f;

            // Image width is a fraction of the screen width that shrinks for larger size classes,
            // and height keeps a fixed 1.42 ratio, for example 1080 * 0.5 = 540 wide and 766 high.
            image.getLayoutParams().width = (int) (screenWidthPx*proportions);
            image.getLayoutParams().height = (int) (screenWidthPx*proportions*1.42f);


            DottedProgressBar progress = findViewById(R.id.progress);
            progress.startProgress();

            pager = findViewById(R.id.viewpager);
            nextCard = findViewById(R.id.nextCV);

            backText = findViewById(R.id.backTV);
            nextText = findViewById(R.id.nextTV);
            skipText = findViewById(R.id.skipTV);

            dotSize = (int)(screenWidthPx/30f);
            LinearLayout buttonsLL = findViewById(R.id.buttonsLL);
            // The button row takes 70%, 60% or 50% of the screen width by size class, for example
            // 756 px on a 1080 px class-0 screen.
            int width = (int)(metrics.widthPixels * 0.7f);
            if (AGActionBarActivity.screenSizeClass == 1) width = (int)(metrics.widthPixels * 0.6f);
            else if (AGActionBarActivity.screenSizeClass == 2) width = (int)(metrics.widthPixels * 0.5f);

            LinearLayout.LayoutParams llBottomParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            llBottomParams.setMargins(0,0,0, dotSize*2);
            buttonsLL.setLayoutParams(llBottomParams);

            // Starts dimmed because the pager opens on the first page, where there is nothing to
            // go back to.
            backText.setAlpha(0.3f);

            ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) nextCard.getLayoutParams();
            cardParams.setMargins(0, dotSize, 0, dotSize);

            // The card's margins were changed in place on its existing params, so a layout pass is
            // requested for them to take effect.
            nextCard.requestLayout();

            nextText.setPadding(0, dotSize,0, dotSize);

            //Set text size
            nextText.setTextSize(18);
            backText.setTextSize(18);
            skipText.setTextSize(18);
            // Below 500 dp all three labels stay at 18; from 500 dp they are 24.
            if(screenWidthDp >= 500){
                nextText.setTextSize(24);
                backText.setTextSize(24);
                skipText.setTextSize(24);
            }

            // From 800 dp back and skip grow to 28 while next stays at 24.
            if(screenWidthDp >= 800){
                nextText.setTextSize(24);
                backText.setTextSize(28);
                skipText.setTextSize(28);
            }

            // connected to internet
            boolean mobileDataEnabled = AppState.isMobileDataConnected();
            if (mobileDataEnabled){
                // The empty parameter string and the "G_H" tag are passed along; onPostExecute
                // acts only on results carrying this tag.
                this.startTask(new HowItWorksLoader(),"","G_H");

            }else {
                // Without mobile data the intro is built only from rows stored by an earlier
                // successful load.
                loadIntroHelpRows();
            }
        }else{
            // The fragment is created only on first creation; after recreation the retained
            // instance is found again by its tag.
            if (savedInstanceState == null) {
                File file = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");

                //file is not empty OR network is available
                if ((file.exists() && file.length() != 0) || AppState.isMobileDataConnected()) {
                    serviceListFragment = new CommonServicesListFragment();
                    serviceListFragment.activity = this;
                    // A retained instance survives configuration changes, which is why the
                    // recreation branch looks it up instead of building a new one.
                    serviceListFragment.setRetainInstance(true);
                    serviceListFragment.cacheFile = file;

                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(R.id.serviceListContainer, serviceListFragment, "777");
                    transaction.commit();
                } else {
                    showServicesButton = false;
                }
            } else {
                // If no fragment with tag "777" exists, findFragmentByTag yields null and the
                // resulting exception is swallowed, leaving serviceListFragment unset.
                try {
                    serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                    serviceListFragment.activity = this;
                } catch (Exception e){
                }
            }

            setupToolbar(ResourceProvider.getStringForCurrentLocale(R.string.how_it_works_3));
            LinearLayout supportBtn = findViewById(R.id.support_layout);
            supportBtn.setVisibility(View.VISIBLE);
            ImageView pagePrev = findViewById(R.id.page_prev);
            ImageView pageNext = findViewById(R.id.page_next);
            if(pagePrev != null){
                pagePrev.setVisibility(View.VISIBLE);
            }
            if(pageNext != null){
                pageNext.setVisibility(View.VISIBLE);

            }

            // In menu mode the splash and the bottom next/back controls are hidden and the toolbar
            // is shown instead.
            LinearLayout splashLL = findViewById(R.id.splashLL);
            splashLL.setVisibility(View.GONE);

            LinearLayout bottomControls = findViewById(R.id.bottomControls);
            bottomControls.setVisibility(View.GONE);

            BottomToolbar bottomToolbar = findViewById(R.id.bottom_toolbar);
            bottomToolbar.setVisibility(View.VISIBLE);

            pager = findViewById(R.id.viewpager);
            pager.setVisibility(View.VISIBLE);
            dotSize = (int)(screenWidthPx/30f);
            // This adapter pages through the passed menu items rather than screenItems, so
            // updateDots is never called in this mode.
            pagerAdapter = new IntroPagerAdapter(this, menuList, screenWidthDp,AGActionBarActivity.displayMetrics.widthPixels,dotSize);
            pager.setAdapter(pagerAdapter);

            pager.addOnPageChangeListener(new PageChangeListener(this));

            // Opens directly at the page the caller asked for.
            pager.setCurrentItem(pageNumber);

            ImageView pagePrevious = findViewById(R.id.page_prev);
            if(pagePrevious != null){
                pagePrevious.setVisibility(View.VISIBLE);
            }
            // On the first page the previous arrow is hidden again after having just been made
            // visible.
            if (pageNumber == 0 && pagePrevious != null){
                pagePrevious.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only intros opened from the menu record a last-page value in preferences, and it is
        // written as the activity is destroyed.
        if (isFromMenu) {
            AppPreferences.instance.setLastPageIdValue("class:.hotels.HotelInfoIntroFromMenuActivity");
        }
    }

    /** Called when skip button is pressed */
    public void onSkip (View v){
        // Records activityClassName in preferences before leaving, the same as finishing the last
        // page.
        AppPreferences.instance.addIntroFile(activityClassName);
        goToNextScreen();
    }

    /** Called when back button is pressed */
    public void onPrev (View v){
        // Moves one page left; on the first page the pager does not move.
        pager.arrowScroll(ViewPager.FOCUS_LEFT);
    }

    /** Called when next button is pressed */
    public void onNext (View v){
        //if last slide - close intro
        if (pager.getCurrentItem() == this.pagerAdapter.getCount() - 1){
            AppPreferences.instance.addIntroFile(activityClassName);
            goToNextScreen();
        }else if(pager.getCurrentItem() == 0){
            // From the first page the move is an explicit smooth scroll to index 1 instead of
            // arrowScroll.
            pager.setCurrentItem(1,true);
        }else {
        //else go to next page
            pager.arrowScroll(ViewPager.FOCUS_RIGHT);
        }
    }

    /** Called on job completion and sets data in views */
    @Override
    public void onPostExecute(Object outputObject, String tag) {

        ResponseHolder myResponse =  (ResponseHolder) outputObject;

        // A result counts as success only when it exists, has no response code and carries a body;
        // every other case falls back to local rows.
        if (myResponse != null && myResponse.getResponseCode() == null  && myResponse.getResponse() != null) {
            //receiving data from network
            if (tag.equals("G_H")){
                HelpData[] data =  (HelpData[])  myResponse.getResponse();

                //storing data in database
                boolean isDataNullOrEmpty = data.length > 0 && data.length != 0;
                if (isDataNullOrEmpty) {
                    try{
                        PushHistoryDB sqlITE = PushHistoryDB.getInstance();
                        // we are cleaning the intro data and storing new data from network
                        sqlITE.deleteAllRowsInIntroHelp();
                        for (HelpData helpData : data) {
                            try{
                                sqlITE.insertOrUpdateIntroHelp(helpData);
                            }catch (Exception e){
                                Logger2.error("HotelInfoIntroActivity", "Exception!!!", e);
                            }
                        }
                    } catch (Exception e){
                        Logger2.error("HotelInfoIntroActivity", "Exception!!!", e);
                    }
                }

                try {
                    // retrieving the data from database
                    List<HelpData> listData = PushHistoryDB.getInstance().getAllIntroHelpRows();
                    if (!listData.isEmpty()) {
                        HelpData[] dataArray = new HelpData [listData.size()];
                        for (int i = 0; i < listData.size(); i++) {
                            dataArray[i] = listData.get(i);
                        }
                        // update the UI
                        this.showIntroPages(dataArray);
                    } else {
                        this.showIntroPages(data);
                    }
                } catch (Exception e){
                    // If reading back fails, the intro is skipped rather than left on the splash.
                    Logger2.error("HotelInfoIntroActivity", "Exception!!!", e);
                    // continue to the next screen
                    goToNextScreen();
                }
            }
            // A successful result with a tag other than "G_H" is ignored.
            return;
        } else {
            //there is no Internet connection or no data has received from network
            loadIntroHelpRows();
            return;
        }

    }

    /**
     * Checks for help data locally. If it's empty, don't show intro
     * else display intro pages
     *
     */
    public final void loadIntroHelpRows(){

        // Used when there is no network or the download failed, so only previously stored rows can
        // be shown.
        List<HelpData> listData = PushHistoryDB.getInstance().getAllIntroHelpRows();
        // With nothing stored, a toast reports the bad response and the intro is left at once.
        if (listData.isEmpty()) {
            //we can't load data from DB or from server. continue to mainactivity
            AGActionBarActivity.showToast(getString(R.string.wrong_response));
            try{
                // call activity refer to activityClassName
                if(menuList == null && pageNumber == -1){
                    // activityClassName starts with a dot, so ".hotels.HotelInfoStartPageActivity"
                    // resolves to
                    // "com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity".
                    Class classToLoad = Class.forName("com.cyrotia.audioguide.ui.activities" + activityClassName);
                    Intent intent = new Intent(this, classToLoad);

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromMenu", isFromMenu);
                    // Unlike goToNextScreen, this path also passes isWrongInIntro so the next
                    // screen knows the intro had no data.
                    bundle.putBoolean("isWrongInIntro", true);
                    bundle.putString("dataStringStoredInIntro",this.storedData);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
                else
                    onBackPressed();

            } catch (Exception e) {
                Logger2.error("HotelInfoIntroActivity", "Exception!!!", e);
            }

            // Returns so that an empty list never reaches showIntroPages.
            return;
        }

        // Copies the rows into an array because showIntroPages takes an array.
        HelpData[] dataArray = new HelpData [listData.size()];
        // update the UI
        for (int i = 0; i < listData.size(); i++) {
            dataArray[i] = listData.get(i);
        }
        this.showIntroPages(dataArray);

    }

    /**
     * Opens the activity named by activityClassName, or goes back when the intro was opened from the menu.
     */

    public final void goToNextScreen() {

        // If the class name does not resolve, the exception is logged and the activity stays open.
        try{
            // call activity refer to activityClassName
            if (menuList == null && pageNumber == -1){
                // For example ".hotels.HotelInfoStartPageActivity" becomes the fully qualified
                // class in the hotels package.
                Class classToLoad = Class.forName("com.cyrotia.audioguide.ui.activities" + activityClassName);
                Intent intent = new Intent(this, classToLoad);

                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromMenu", isFromMenu);
                bundle.putString("dataStringStoredInIntro",this.storedData);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing removes the intro from the back stack, and
                // overridePendingTransition(0, 0) turns off the switch animation.
                finish();
                overridePendingTransition(0, 0);

            }else
                onBackPressed();

        } catch (Exception e) {
            Logger2.error("HotelInfoIntroActivity", "Exception!!!", e);
        }

    }

    /**
     * Rebuilds all dots on every call: one red circle per screen item, each non-current dot at 0.3
     * alpha. For example, 3 items with current 1 gives a dim, solid, dim row.
     */
    public final void updateDots(int current) {
        LinearLayout dotsLL = findViewById(R.id.dotsLL);
        // Old dots must be removed first, or each page change would append another full row.
        dotsLL.removeAllViewsInLayout();

        int dots = screenItems.size();
        ImageView[] dot = new ImageView[dots];

        for(int i = 0; i < dots; i++) {

            dot[i] = new ImageView(this);
            // Each dot is a dotSize square bitmap with a filled circle of radius dotSize / 2, such
            // as 36 px across with radius 18.
            Bitmap bitmap = Bitmap.createBitmap(dotSize, dotSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            paint.setColor(this.getResources().getColor(R.color.color_red));

            if (current != i){
                dot[i].setAlpha(0.3f);
            }

            paint.setStyle(Paint.Style.FILL);
            float x = (float) dotSize / 2;
            float y = (float) dotSize / 2;
            float radius = (float) dotSize / 2;
            canvas.drawCircle(x, y, radius, paint);

            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Here you can specify the margin of the image manually
            imageParams.setMargins((int)radius, 0, (int)radius, 0);

            dot[i].setLayoutParams(imageParams);
            BitmapDrawable draw = new BitmapDrawable(this.getResources(), bitmap);
            dot[i].setBackground(draw);

            dotsLL.addView(dot[i]);
        }
    }


    /**
     * Builds the pages from help rows and switches the screen from the splash to the pager with
     * next/back controls. An empty array skips the intro entirely.
     */
    public final void showIntroPages(HelpData[] data){

        if (data.length == 0 ) {
            goToNextScreen();
            return;
        }

        LinearLayout splashLL = findViewById(R.id.splashLL);
        splashLL.setVisibility(View.GONE);

        LinearLayout bottomControls = findViewById(R.id.bottomControls);
        bottomControls.setVisibility(View.VISIBLE);

        BottomToolbar bottomToolbar = findViewById(R.id.bottom_toolbar);
        bottomToolbar.setVisibility(View.GONE);

        pager.setVisibility(View.VISIBLE);
        bottomControls.setPadding(0, dotSize,0, 0);
        ArrayList<String> arrTitles = new ArrayList<>();
        ArrayList<String> arrDesc = new ArrayList<>();
        ArrayList<String> arrPhotos = new ArrayList<>();

        // parse the data
        for (HelpData helpData : data) {
            try{
                arrTitles.add(helpData.getTitle());
                arrDesc.add(helpData.getDescription());
                arrPhotos.add(helpData.getImageUrl());
            } catch (Exception e){

            }
        }


        // Cleared so that a repeated call does not add pages on top of earlier ones.
        screenItems.clear();
        // Counts only accepted items so their indexes stay consecutive. For example, 4 rows with
        // the second lacking an image give items 0, 1 and 2 from rows 1, 3 and 4.
        int nextScreenIndex = 0;
        //Fill screen items, skipping entries with an empty title, description or image url
        for (int i=0; i < arrTitles.size(); i++) {
            try {
                String title = arrTitles.get(i);
                String desc = arrDesc.get(i);
                String url = arrPhotos.get(i);
                if (title == null || title.isEmpty() || desc == null || desc.isEmpty() || url == null || url.isEmpty()) {
                    continue;
                }
                ScreenItem item = new ScreenItem(nextScreenIndex,arrTitles.get(i), arrDesc.get(i), arrPhotos.get(i));
                screenItems.add(item);
                nextScreenIndex++;
            } catch(Exception e) {
                continue;
            }

        }

        pagerAdapter = new IntroPagerAdapter(this, screenItems,screenWidthDp,AGActionBarActivity.displayMetrics.widthPixels,dotSize);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the controls in step with the page: back is dimmed on page 0, and next
                // reads as the start label on the last page.
                backText.setAlpha(i == 0 ? 0.3f : 1f);
                nextText.setText(getResources().getString(R.string.next2));
                if (i == pagerAdapter.getCount() - 1){
                    nextText.setText(getResources().getString(R.string.start_app));
                }
                updateDots(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


        // The pager is already at page 0, so no selection change fires and the first dots are
        // drawn directly.
        pager.setCurrentItem(0);
        updateDots(0);
    }

    /**
     * Background task that fetches the help pages for the current language; its return value
     * reaches onPostExecute, which casts it to ResponseHolder.
     */
    public static class HowItWorksLoader extends AGAsyncTask {
        //Loads the how-it-works pages for the current language
        public HowItWorksLoader() {
        }
        @Override
        public Object doInBackground(Object[] passedparams) {

            // The language code is appended to the path, so each language has its own set of
            // pages.
            String helpUrl = "http://tours.example/rest/site/howitworks/" + AppPreferences.instance.getCurrentLanguage();
            return HttpRequestHelper.sendHttpRequest(helpUrl, "", HelpData[].class, false);
        }
    }
}
