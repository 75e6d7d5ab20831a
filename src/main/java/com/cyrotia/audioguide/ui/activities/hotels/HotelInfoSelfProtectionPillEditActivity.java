/*
 * Edits a single pill reminder: its on/off flag, name, photo and a set of half-hour times picked
 * on a 12-hour clock dial, stored as one SelfProtectionData record in PushHistoryDB. onCreate
 * loads the record named by the "pillId" extra into a PillEditState, lets a saved Bundle override
 * it, sizes the dial for the screen class and orientation, and draws the chosen times through
 * refreshTimeViews and setPeriod. PillEditState is the shared editing model that the checkbox,
 * dial, photo and save handlers read and write. A photo goes through startPhoto, the permission
 * callback, launchCamera and onActivityResult, which first calls savePill(null) so a record exists
 * to attach the photo path to. save checks that at least one time is chosen, then savePill writes
 * the record, updates or cancels pill reminders and leaves the screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.media.GeneralUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most state lives in public fields and in state, and is read across the click handlers, the
 * camera callbacks and the save path.
 */
@SuppressWarnings("FieldCanBeLocal")
public class HotelInfoSelfProtectionPillEditActivity extends AGActionBarActivity {
    private static final String TAG = "HotelInfoSelfProtectionPillEditActivity";

    /**
     * One PushHistoryDB instance shared by every instance of this screen and used for all reads
     * and writes of pill records.
     */
    public static final PushHistoryDB pushHistory = PushHistoryDB.getInstance();

    public RelativeLayout photoLayout;
    public ImageView photoView;
    public EditText nameEdit;

    /**
     * Kept as this activity so Glide in loadPhoto and FileProvider in launchCamera get a Context.
     */
    public Activity activity;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_self_protection_pill_edit);

        activity = this;

        RelativeLayout item1Layout = (RelativeLayout) findViewById(R.id.item1);
        checkBox = (ImageView) findViewById(R.id.checkbox1);

        photoLayout = (RelativeLayout) findViewById(R.id.photo_RL);
        photoView = (ImageView) findViewById(R.id.photo);
        nameEdit = (EditText) findViewById(R.id.name);

        photoLayout.setVisibility(View.GONE);

        String pillId = null;

        // With no extras or no "pillId", state stays a new blank pill with a null id, and savePill
        // later creates a fresh record for it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pillId = extras.getString("pillId", null);
        }

        // state has to exist before both the database load and the Bundle restore below, because
        // each of them writes into it.
        state = new PillEditState();

        if (pillId != null) {

            final SelfProtectionData d = pushHistory.getSelfProtectionData(pillId);

            if (d != null) {

                // Only the exact string "on" enables the pill; null, "off" or any other value
                // leaves it disabled.
                if (d.getParam1() != null && d.getParam1().equals("on")) {
                    state.enabled = true;

                    checkBox.setBackgroundResource(R.drawable.ic_background_square_2);
                    // selectedItems holds "item1" exactly while the pill is enabled, and
                    // onClickSet1 uses that to decide which way to toggle.
                    selectedItems.add("item1");

                } else {

                    state.enabled = false;
                }

                state.id = pillId;

                if (d.getParam2() != null) {
                    state.description = d.getParam2();
                    nameEdit.setText(state.description);
                }

                if (d.getParam3() != null && !d.getParam3().isEmpty()) {
                    // Times are stored joined by "|" (the pattern is escaped because split takes a
                    // regex), so "08:00|20:00" becomes ["08:00", "20:00"]; savePill builds the
                    // same format again.
                    String[] timeArray = d.getParam3().split("\\|");
                    state.times = new ArrayList<>(Arrays.asList(timeArray));
                }

                if (d.getParam4() != null) {
                    state.photoPath = d.getParam4();
                    loadPhoto(d.getParam4());
                }

            }
        }

        // After a recreation, such as a rotation or a return from the camera, the Bundle values
        // replace what was just loaded from the database.
        if (savedInstanceState != null) {
            photoFileName = savedInstanceState.getString("photoFileName");
            // The Bundle carries no description, so the name shown in nameEdit still comes from
            // the database load above.
            if (savedInstanceState.containsKey("pillStateTimes")) {
                state.id = savedInstanceState.getString("pillStateId");
                state.enabled = savedInstanceState.getBoolean("pillStateEnabled");
                state.photoPath = savedInstanceState.getString("pillStatePhotoPath");
                state.times = savedInstanceState.getStringArrayList("pillStateTimes");
                // The database load above may already have added "item1", so it is removed first;
                // otherwise a restored enabled pill would hold it twice.
                selectedItems.remove("item1");
                if (state.enabled) {
                    selectedItems.add("item1");
                    checkBox.setBackgroundResource(R.drawable.ic_background_square_2);
                } else {
                    checkBox.setBackgroundResource(R.drawable.ic_background_square);
                }
                if (state.photoPath != null) {
                    loadPhoto(state.photoPath);
                } else {
                    photoLayout.setVisibility(View.GONE);
                }
            }
        }

        // The services list fragment is only created on a first launch; after a recreation the
        // retained instance is looked up by its tag instead.
        if (savedInstanceState == null) {

            // check servicesCache.json file existence

            File servicesListFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
            // && binds tighter than ||, so the list is shown when the cache file exists and is
            // non-empty, or else when mobile data is connected.
            if (servicesListFile.exists() && servicesListFile.length() != 0 || AppState.isMobileDataConnected()) {
                serviceListFragment = new CommonServicesListFragment();
                serviceListFragment.activity = this;
                serviceListFragment.setRetainInstance(true);
                serviceListFragment.cacheFile = servicesListFile;

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The tag "777" is how the else branch below and the fragment manager find this
                // fragment again after a recreation.
                ft.add(R.id.serviceListContainer, serviceListFragment, "777");
                ft.commit();
            } else {
                showServicesButton = false;
            }

        } else {

            // If no fragment with that tag exists, the assignment throws on null; the exception is
            // ignored and serviceListFragment is left null.
            try {
                serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                serviceListFragment.activity = this;
            } catch (Exception e) {
            }
        }

        setupToolbar(getResources().getString(R.string.pills_settings));

        // Keys are angles in degrees on the dial, 15° for every half hour. The first map covers
        // 00:00–11:30 and the second 12:00–23:30, so angle 90 means "03:00" in period 1 and
        // "15:00" in period 2.
        firstPeriodTimes.put(0, "00:00");
        firstPeriodTimes.put(15, "00:30");
        firstPeriodTimes.put(30, "01:00");
        firstPeriodTimes.put(45, "01:30");
        firstPeriodTimes.put(60, "02:00");
        firstPeriodTimes.put(75, "02:30");
        firstPeriodTimes.put(90, "03:00");
        firstPeriodTimes.put(105, "03:30");
        firstPeriodTimes.put(120, "04:00");
        firstPeriodTimes.put(135, "04:30");
        firstPeriodTimes.put(150, "05:00");
        firstPeriodTimes.put(165, "05:30");
        firstPeriodTimes.put(180, "06:00");
        firstPeriodTimes.put(195, "06:30");
        firstPeriodTimes.put(210, "07:00");
        firstPeriodTimes.put(225, "07:30");
        firstPeriodTimes.put(240, "08:00");
        firstPeriodTimes.put(255, "08:30");
        firstPeriodTimes.put(270, "09:00");
        firstPeriodTimes.put(285, "09:30");
        firstPeriodTimes.put(300, "10:00");
        firstPeriodTimes.put(315, "10:30");
        firstPeriodTimes.put(330, "11:00");
        firstPeriodTimes.put(345, "11:30");

        secondPeriodTimes.put(0, "12:00");
        secondPeriodTimes.put(15, "12:30");
        secondPeriodTimes.put(30, "13:00");
        secondPeriodTimes.put(45, "13:30");
        secondPeriodTimes.put(60, "14:00");
        secondPeriodTimes.put(75, "14:30");
        secondPeriodTimes.put(90, "15:00");
        secondPeriodTimes.put(105, "15:30");
        secondPeriodTimes.put(120, "16:00");
        secondPeriodTimes.put(135, "16:30");
        secondPeriodTimes.put(150, "17:00");
        secondPeriodTimes.put(165, "17:30");
        secondPeriodTimes.put(180, "18:00");
        secondPeriodTimes.put(195, "18:30");
        secondPeriodTimes.put(210, "19:00");
        secondPeriodTimes.put(225, "19:30");
        secondPeriodTimes.put(240, "20:00");
        secondPeriodTimes.put(255, "20:30");
        secondPeriodTimes.put(270, "21:00");
        secondPeriodTimes.put(285, "21:30");
        secondPeriodTimes.put(300, "22:00");
        secondPeriodTimes.put(315, "22:30");
        secondPeriodTimes.put(330, "23:00");
        secondPeriodTimes.put(345, "23:30");

        // Screen width in dp. The dial radius below is derived from it so the dial fits beside
        // whatever space rightPadding reserves.
        float dpWidth = AGActionBarActivity.displayMetrics.widthPixels / AGActionBarActivity.displayMetrics.density;

        int orientation = this.getResources().getConfiguration().orientation;

        // These defaults (120 dp and timesPerColumn 4) apply to screen class 0 in portrait; the
        // branches below override them for the other class and orientation combinations.
        float rightPadding = 120;

        if (AGActionBarActivity.screenSizeClass == 0 && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape has less height, so more chips fit in each column before refreshTimeViews
            // spills into the next one.
            timesPerColumn = 8;
            rightPadding = 460;

            CardView cv_load = (CardView) findViewById(R.id.loadPhoto_CV);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (340 * AGActionBarActivity.displayMetrics.density), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(0, 0, 0, (int) (18 * AGActionBarActivity.displayMetrics.density));
            cv_load.setLayoutParams(layoutParams);

            CardView cv_save = (CardView) findViewById(R.id.save_CV);
            cv_save.setLayoutParams(layoutParams);

        }

        // For class 1 the item row is also made taller (100 dp), and landscape overrides the
        // portrait values set just above.
        if (AGActionBarActivity.screenSizeClass == 1) {

            timesPerColumn = 6;
            rightPadding = 300;
            item1Layout.getLayoutParams().height = (int) (100 * AGActionBarActivity.displayMetrics.density);

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                timesPerColumn = 8;
                rightPadding = 600;

                CardView cv_load = (CardView) findViewById(R.id.loadPhoto_CV);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (340 * AGActionBarActivity.displayMetrics.density), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.setMargins(0, 0, 0, (int) (18 * AGActionBarActivity.displayMetrics.density));
                cv_load.setLayoutParams(layoutParams);

                CardView cv_save = (CardView) findViewById(R.id.save_CV);
                cv_save.setLayoutParams(layoutParams);

            }

        }

        if (AGActionBarActivity.screenSizeClass == 2) {

            timesPerColumn = 6;
            rightPadding = 400;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                timesPerColumn = 10;
                rightPadding = 900;
            }

            CardView cv_load = (CardView) findViewById(R.id.loadPhoto_CV);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (440 * AGActionBarActivity.displayMetrics.density), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(0, 0, 0, (int) (24 * AGActionBarActivity.displayMetrics.density));
            cv_load.setLayoutParams(layoutParams);

            CardView cv_save = (CardView) findViewById(R.id.save_CV);
            cv_save.setLayoutParams(layoutParams);

        }

        // Dial radius in dp, which is half the width left after padding. For example, 360 dp wide
        // in portrait class 0 gives (360 − 120) / 2 = 120 dp.
        float sizeX = (dpWidth - rightPadding) / 2;

        // This has to run after timesPerColumn is set above, because it uses that value to split
        // the chips into columns.
        refreshTimeViews();

        // selectedPeriod is not saved in the Bundle, so here it always holds its initial 1 and the
        // dial opens on the 00:00–11:30 half.
        int period = selectedPeriod;

        float radiusPx = sizeX * AGActionBarActivity.displayMetrics.density;
        int cRadius = (int) radiusPx;
        // At 120 dp and density 3, radiusPx is 360, so each tap cell is (int)(360 / 4.7) = 76 px
        // square and the background square is 720 − 76 = 644 px a side.
        int clickAreaSize = (int) (radiusPx / 4.7F);
        int bgRadius = (int) (radiusPx * 2) - clickAreaSize;

        ConstraintLayout mConstraintLayout = (ConstraintLayout) findViewById(R.id.constraint_layout_CL);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mConstraintLayout);

        // center background layout
        RelativeLayout centerRL = (RelativeLayout) findViewById(R.id.constraint_layout_container_RL_2);
        // The background is centred on the dial, and its size is one diameter minus one cell, so
        // the cells sit on its edge.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(bgRadius, bgRadius);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerRL.setLayoutParams(rlParams);

        // set point symbol
        GradientDrawable shapedrawable = new GradientDrawable();
        shapedrawable.setColor(getResources().getColor(R.color.color_light_gray_3));
        shapedrawable.setShape(GradientDrawable.OVAL);
        // A dot one fifth of a cell wide (15 px for a 76 px cell), used for every mark except the
        // four quarter hours.
        shapedrawable.setSize(clickAreaSize/5, clickAreaSize/5);

        // There are 24 positions, at angles 0, 15, …, 345, one per half hour on the 12-hour dial.
        for (int i = 0; i <= 345; i += 15) {

            // The views are found by their resource names, so the layout must define
            // time_<angle>_RL, time_<angle>_b and time_<angle> for every angle in the loop.
            int timeRLId = getResources().getIdentifier("time_" + i + "_RL", "id", getPackageName());
            int pointId = getResources().getIdentifier("time_" + i + "_b", "id", getPackageName());
            int timeId = getResources().getIdentifier("time_" + i, "id", getPackageName());

            // setting position on a circle around the center point
            RelativeLayout timeRL = (RelativeLayout) findViewById(timeRLId);
            // Places the cell cRadius px from center_point at angle i, measured clockwise from the
            // top, so 0 sits at twelve o'clock and 90 at three.
            constraintSet.constrainCircle(timeRL.getId(), R.id.center_point, cRadius, i);

            constraintSet.constrainHeight(timeRL.getId(), clickAreaSize);
            constraintSet.constrainWidth(timeRL.getId(), clickAreaSize);

            // Applying the set on each pass means the cell constrained in this pass takes effect
            // in the layout right away.
            constraintSet.applyTo(mConstraintLayout);
            mConstraintLayout.setConstraintSet(null);
            mConstraintLayout.requestLayout();

            // point background canvas
            ImageView timeBG = (ImageView) findViewById(pointId);

            // clock marks images
            ImageView iv = (ImageView) findViewById(timeId);
            iv.setVisibility(View.GONE);

            // The click listener gets the activity, this cell's angle and its mark image, so a tap
            // can map the angle to a time string of the active period.
            timeRL.setOnClickListener(new TimePointToggleListener(this, i, iv));

            if (("" + i).contains("5")) {
                if(("" + i).equals("150")) {

                } else {
                }
            }

            timeBG.setScaleType(ImageView.ScaleType.CENTER);
            // The same dot drawable object is set on every mark; the quarter-hour marks replace it
            // below with their own bars.
            timeBG.setImageDrawable(shapedrawable);

            // arrows shaped drawable
            GradientDrawable shapedrawableArrow = new GradientDrawable();
            // For a 76 px cell, arrowW is 12, arrowH is 38 and arrMarg is 32. The padding then
            // leaves exactly a 12×38 (or 38×12) area, so each bar fills the outer half of its
            // cell.
            int arrowW = clickAreaSize/6;
            int arrowH = clickAreaSize/2;
            int arrMarg = arrowH - arrowW/2;

            // At twelve o'clock, 32 px of padding on each side and 38 px at the bottom keep the
            // vertical bar in the top half, pointing outward. The 90, 180 and 270 branches mirror
            // this to the right, bottom and left.
            if (i == 0) {
                shapedrawableArrow.setColor(getResources().getColor(R.color.color_light_gray_3));
                shapedrawableArrow.setShape(GradientDrawable.RECTANGLE);
                shapedrawableArrow.setSize(arrowW, arrowH);
                timeBG.setPadding(arrMarg, 0, arrMarg,arrowH);
                timeBG.setImageDrawable(shapedrawableArrow);
            }

            if (i == 90) {
                shapedrawableArrow.setColor(getResources().getColor(R.color.color_light_gray_3));
                shapedrawableArrow.setShape(GradientDrawable.RECTANGLE);
                shapedrawableArrow.setSize(arrowH ,arrowW);
                timeBG.setPadding(arrowH, arrMarg, 0, arrMarg);
                timeBG.setImageDrawable(shapedrawableArrow);
            }

            if (i == 180) {
                shapedrawableArrow.setColor(getResources().getColor(R.color.color_light_gray_3));
                shapedrawableArrow.setShape(GradientDrawable.RECTANGLE);
                shapedrawableArrow.setSize(arrowW, arrowH);
                timeBG.setPadding(arrMarg, arrowH, arrMarg,0);
                timeBG.setImageDrawable(shapedrawableArrow);
            }

            if (i == 270) {
                shapedrawableArrow.setColor(getResources().getColor(R.color.color_light_gray_3));
                shapedrawableArrow.setShape(GradientDrawable.RECTANGLE);
                shapedrawableArrow.setSize(arrowH, arrowW);
                timeBG.setPadding(0, arrMarg, arrowH,arrMarg);
                timeBG.setImageDrawable(shapedrawableArrow);
            }

            String timeStr = null;

            if (period == 1) {
                timeStr = firstPeriodTimes.get(i);
            } else {
                secondPeriodTimes.get(i);
            }

            if (state.times.contains(timeStr)) {
                iv.setVisibility(View.VISIBLE);
            }

        }

        // setPeriod hides and re-shows every mark from state.times and sets the four quarter-hour
        // labels, so the dial is correct whatever the loop above showed.
        setPeriod(period);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here so onCreate can rebuild state after a recreation. photoFileName must survive
        // because onActivityResult builds the photo path from it. The times are copied into an
        // ArrayList because the Bundle needs that type.
        outState.putString("photoFileName", photoFileName);
        outState.putString("pillStateId", state.id);
        outState.putBoolean("pillStateEnabled", state.enabled);
        outState.putString("pillStatePhotoPath", state.photoPath);
        outState.putStringArrayList("pillStateTimes", new ArrayList<>(state.times));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Records the pills list class as the last page, so that page is the one remembered after
        // this screen closes.
        AppPreferences.instance.setLastPageIdValue("class:.hotels.HotelInfoSelfProtectionPillsActivity");
    }

    /**
     * Photos are written here as <random name>.jpg. deletePhoto looks for the file to remove in
     * this same folder.
     */
    public String cacheDir = AppState.getStoragePath() + File.separator + "RESTImageCache";

    /**
     * Without a camera only a toast is shown. On API 23 and later, the permission is asked for
     * first, and onRequestPermissionsResult opens the camera once it is granted.
     */
    public void startPhoto(View v) {

        if (AppState.instance.hasCamera()) {

            GeneralUtils.ensureDirectory(cacheDir);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 4 is the code that onRequestPermissionsResult checks for.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
                } else {
                    launchCamera();
                }
            } else {
                launchCamera();
            }

        } else {

            showToast(this.getResources().getString(R.string.camera_unavaliable));
        }
    }

    public String photoFileName;

    public final void launchCamera() {

        // A new random base name for each capture. It is kept in a field and in the Bundle so
        // onActivityResult can find the file the camera wrote.
        photoFileName = AppData.getInstance().getRandomString();
        // The camera app writes through a content URI whose authority is the package name plus
        // ".fileprovider", so the manifest must declare a FileProvider with that authority
        // covering cacheDir.
        Uri outputFileUri = FileProvider.getUriForFile(activity, AGApplication.instance.getPackageName() + ".fileprovider", new File(cacheDir + File.separator + photoFileName + ".jpg"));
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        // Request code 5 is the code that onActivityResult treats as a finished capture.
        startActivityForResult(cameraIntent, 5);
    }

    /**
     * Shows the image center-cropped in photoView and makes photoLayout visible. Any exception is
     * logged, and the layout then stays as it was.
     */
    public final void loadPhoto(String photoPath) {

        try {
            RequestBuilder request = Glide.with(activity).asDrawable();
            request.load(photoPath);
            ((RequestBuilder) request.centerCrop()).into(photoView);

            photoLayout.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * 1 selects the 00:00–11:30 half of the day and 2 selects 12:00–23:30. Any value other than 2
     * is treated as 1 in setPeriod.
     */
    public int selectedPeriod = 1;
    public final Map<Integer, String> firstPeriodTimes = new HashMap<>();
    public final Map<Integer, String> secondPeriodTimes = new HashMap<>();

    public void period1(View v) {

        setPeriod(1);
    }

    public void period2(View v) {

        setPeriod(2);
    }

    /**
     * Any value other than 2 shows period 1. After the labels and card alpha, every mark is hidden
     * and then shown again only if its time string is in state.times.
     */
    public final void setPeriod(int period) {

        selectedPeriod = period;

        CardView period1 = (CardView) findViewById(R.id.period_1);
        CardView period2 = (CardView) findViewById(R.id.period_2);
        TextView point_1 = (TextView) findViewById(R.id.point_21);
        TextView point_2 = (TextView) findViewById(R.id.point_24);
        TextView point_3 = (TextView) findViewById(R.id.point_15);
        TextView point_4 = (TextView) findViewById(R.id.point_18);

        // These four labels sit at the quarter-hour positions (top, right, bottom, left), so in
        // period 2 the top reads 12:00 and the right 15:00.
        if (period == 2) {

            point_1.setText("21:00");
            point_2.setText("12:00");
            point_3.setText("15:00");
            point_4.setText("18:00");

            // The card of the active period is drawn at half alpha and the other card fully
            // opaque.
            period1.setAlpha(1.0f);
            period2.setAlpha(0.5f);

        } else {

            point_1.setText("09:00");
            point_2.setText("00:00");
            point_3.setText("03:00");
            point_4.setText("06:00");

            period1.setAlpha(0.5f);
            period2.setAlpha(1.0f);
        }

        for (int i = 0; i <= 345; i += 15) {

            int timeId = getResources().getIdentifier("time_" + i, "id", getPackageName());
            ImageView iv = (ImageView) findViewById(timeId);
            iv.setVisibility(View.GONE);

            String timeStr = null;

            // With angle 90 this looks up "03:00" in period 1 and "15:00" in period 2, and that
            // string is then checked against state.times.
            if (selectedPeriod == 1) {
                timeStr = firstPeriodTimes.get(i);
            } else {
                timeStr = secondPeriodTimes.get(i);
            }

            if (state.times.contains(timeStr)) {
                iv.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Toggles the enabled flag, keeping selectedItems and the checkbox drawable in step with it
     * (ic_background_square_2 means on). The change is only stored when savePill runs.
     */
    public void onClickSet1(View v) {

        try {
            if (selectedItems.contains("item1")) {

                checkBox.setBackgroundResource(R.drawable.ic_background_square);
                selectedItems.remove("item1");
                state.enabled = false;

            } else {
                state.enabled = true;
                checkBox.setBackgroundResource(R.drawable.ic_background_square_2);
                selectedItems.add("item1");
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Rebuilds the list of chosen times as chips spread over up to three columns. When no times
     * are chosen it hides the columns and the "remind at" label.
     */
    public final void refreshTimeViews() {

        TextView remindAt = (TextView) findViewById(R.id.remindAt);

        // hide/show blocks with times

        LinearLayout timesLayout_1 = (LinearLayout) findViewById(R.id.times_LL_1);
        LinearLayout timesLayout_2 = (LinearLayout) findViewById(R.id.times_LL_2);
        LinearLayout timesLayout_3 = (LinearLayout) findViewById(R.id.times_LL_3);

        // The columns are cleared first so that repeated calls never leave duplicate chips behind.
        timesLayout_1.removeAllViews();
        timesLayout_2.removeAllViews();
        timesLayout_3.removeAllViews();

        if (state.times.isEmpty()) {

            remindAt.setVisibility(View.GONE);

            timesLayout_1.setVisibility(View.GONE);
            timesLayout_2.setVisibility(View.GONE);
            timesLayout_3.setVisibility(View.GONE);

        } else {

            remindAt.setVisibility(View.VISIBLE);

            // Sorting sorts state.times itself, so savePill later writes the times in this order.
            // Zero-padded "HH:mm" strings sort chronologically as text, for example "08:30" comes
            // before "13:00".
            Collections.sort(state.times);

            int i = 0;

            for (String s : state.times) {

                i++;

                CardView cv = new CardView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                TextView tv;
                LinearLayout.LayoutParams tvLayoutParams;

                // Screen classes 0 and 1 get 16 sp chips with 6 dp margins. Every other class gets
                // 20 sp chips with 12 dp margins.
                if (AGActionBarActivity.screenSizeClass == 0 || AGActionBarActivity.screenSizeClass == 1) {

                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    cv.setLayoutParams(layoutParams);
                    cv.setRadius(4 * AGActionBarActivity.displayMetrics.density);
                    cv.setCardBackgroundColor(getResources().getColor(R.color.color_light_gray));
                    cv.setCardElevation(1);

                    ViewGroup.LayoutParams lp = cv.getLayoutParams();

                    // LinearLayout.LayoutParams extends MarginLayoutParams, so this check passes
                    // for the params set just above.
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
                        marginLayoutParams.topMargin = (int) (6 * AGActionBarActivity.displayMetrics.density);
                        marginLayoutParams.rightMargin = (int) (6 * AGActionBarActivity.displayMetrics.density);
                        cv.requestLayout();
                    }

                    tv = new TextView(this);
                    tv.setTextColor(getResources().getColor(R.color.color_white_true));
                    tv.setTextSize(16);
                    tv.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                    tv.setText(s);
                    tv.setPadding((int) (12 * AGActionBarActivity.displayMetrics.density), (int) (6 * AGActionBarActivity.displayMetrics.density), (int) (12 * AGActionBarActivity.displayMetrics.density), (int) (6 * AGActionBarActivity.displayMetrics.density));
                    tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                } else {

                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    cv.setLayoutParams(layoutParams);
                    cv.setRadius(8 * AGActionBarActivity.displayMetrics.density);
                    cv.setCardBackgroundColor(getResources().getColor(R.color.color_light_gray));
                    cv.setCardElevation(1);

                    ViewGroup.LayoutParams lp = cv.getLayoutParams();

                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
                        marginLayoutParams.topMargin = (int) (12 * AGActionBarActivity.displayMetrics.density);
                        marginLayoutParams.rightMargin = (int) (12 * AGActionBarActivity.displayMetrics.density);
                        cv.requestLayout();
                    }

                    tv = new TextView(this);
                    tv.setTextColor(getResources().getColor(R.color.color_white_true));
                    tv.setTextSize(20);
                    tv.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                    tv.setText(s);
                    tv.setPadding((int) (20 * AGActionBarActivity.displayMetrics.density), (int) (10 * AGActionBarActivity.displayMetrics.density), (int) (20 * AGActionBarActivity.displayMetrics.density), (int) (10 * AGActionBarActivity.displayMetrics.density));
                    tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                }

                tv.setLayoutParams(tvLayoutParams);
                cv.addView(tv);

                // i counts from 1, so with timesPerColumn 4 and ten times, chips 1–4 go into
                // column one, 5–8 into column two and 9–10 into column three. Chips after the 3 ×
                // timesPerColumn-th are placed in no column.
                if (i <= timesPerColumn) {
                    timesLayout_1.addView(cv);
                }

                if (i > timesPerColumn && i <= (timesPerColumn * 2)) {
                    timesLayout_2.addView(cv);
                }

                if (i > 2 * timesPerColumn && i <= (timesPerColumn * 3)) {
                    timesLayout_3.addView(cv);
                }
            }

            // The final count decides how many columns are shown: ten times at 4 per column shows
            // all three. When the count is above 3 × timesPerColumn, none of these branches
            // matches and the visibility stays as it was.
            if (i <= timesPerColumn) {
                timesLayout_1.setVisibility(View.VISIBLE);
                timesLayout_2.setVisibility(View.GONE);
                timesLayout_3.setVisibility(View.GONE);
            }

            if (i > timesPerColumn && i <= (timesPerColumn * 2)) {
                timesLayout_1.setVisibility(View.VISIBLE);
                timesLayout_2.setVisibility(View.VISIBLE);
                timesLayout_3.setVisibility(View.GONE);
            }

            if (i > 2 * timesPerColumn && i <= (timesPerColumn * 3)) {
                timesLayout_1.setVisibility(View.VISIBLE);
                timesLayout_2.setVisibility(View.VISIBLE);
                timesLayout_3.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Chips per column. The default of 4 holds for class 0 in portrait, and onCreate sets other
     * values before the first refreshTimeViews.
     */
    public int timesPerColumn = 4;
    public ImageView checkBox;

    /**
     * Holds "item1" exactly while the pill is enabled, and onClickSet1 reads it to decide the
     * toggle direction.
     */
    final public ArrayList<String> selectedItems = new ArrayList<>();

    /**
     * v is null when called from onActivityResult; in that case the record is only stored and the
     * screen stays open. A non-null v comes from a button and also updates reminders and leaves.
     * Returns 1 on success and 0 if any step throws.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final int savePill(View v) {

        try {

            SelfProtectionData sp = new SelfProtectionData();

            // An existing id is reused, so saving again updates the same record. pendingPhotoId is
            // set only on the photo path, where onActivityResult needs it.
            if (state.id != null) {
                sp.setId(state.id);

                if (v == null) {
                    pendingPhotoId = state.id;
                }

            } else {

                // A new pill gets its id here, and it is stored back in state, so a later save or
                // a photo updates this record instead of creating a second one.
                state.id = AppData.getInstance().getRandomString();
                sp.setId(state.id);

                pendingPhotoId = state.id;
            }

            sp.setParam1(state.enabled ? "on" : "off");
            sp.setParam2(nameEdit.getText().toString());

            String timesList = "";

            // Joins the times with "|", the inverse of the split in onCreate: ["08:00", "20:00"]
            // becomes "08:00|20:00", and an empty list becomes "".
            for (String s : state.times) {
                if (timesList.isEmpty()) {
                    timesList = s;
                } else {
                    timesList = timesList + "|" + s;
                }
            }

            sp.setParam3(timesList);

            // The photo path is set only when one exists.
            if (state.photoPath != null) {
                sp.setParam4(state.photoPath);
            }
            sp.setParam5("pillsetting");

            pushHistory.insertOrUpdateSelfProtectionItem(sp);

            // On the photo path (v == null) it returns before any reminder change and before
            // leaving, and the check for empty times in save is not applied.
            if (state.enabled) {

                if (v == null) {

                    return 1;

                } else {
                    AGApplication.updatePillReminders(false);

                }

            } else {

                if (v == null) {

                    return 1;

                } else {

                    // A disabled pill cancels reminders only when no pill reminders are left;
                    // otherwise the others stay scheduled.
                    if (!AGApplication.hasPillReminders()) {

                        AGApplication.cancelPillReminders();

                    }
                }
            }

            // Goes through this class's onBackPressed, so if the services list is open the first
            // call only closes it and the screen stays.
            this.onBackPressed();

            return 1;

        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
            return 0;
        }
    }

    /**
     * Id of the record that onActivityResult attaches the new photo path to. savePill sets it
     * whenever the photo path needs it.
     */
    public String pendingPhotoId;

    /**
     * Works from the stored record, not from state. For a pill that has never been saved, nothing
     * is deleted and the photo stays visible.
     */
    public void deletePhoto(View v) {
        SelfProtectionData data = null;

        if (state != null && state.id != null) {
            data = pushHistory.getSelfProtectionData(state.id);
        }

        if (data != null) {

            if (data.getParam4() != null) {
                try {
                    // Only the file name is kept from the stored path, and the file with that name
                    // inside cacheDir is the one deleted.
                    String[] parts = data.getParam4().split(File.separator);

                    File f = new File(cacheDir + File.separator + parts[parts.length - 1]);

                    if (f.exists()) {
                        f.delete();
                    }

                    photoLayout.setVisibility(View.GONE);

                } catch (Exception e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
            }

            // The path is cleared in memory and in the record, and the record is saved even if
            // deleting the file failed.
            state.photoPath = null;
            data.setParam4(null);
            try {
                pushHistory.insertOrUpdateSelfProtectionItem(data);
            } catch (Exception e) {
                Logger2.error(TAG, "Exception!!!", e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                launchCamera();

            } else {
                showToast(this.getResources().getString(R.string.no_permission));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 5 && resultCode == RESULT_OK) {

            // The pill is saved first so that a record with a known id exists to hold the photo
            // path, even for a pill that was never saved before.
            int result = savePill(null);

            if (result == 1) {
                //if the photo was taken successfully attach it to this pill

                if (pendingPhotoId != null) {
                    try {
                        PushHistoryDB pushHistory = PushHistoryDB.getInstance();
                        SelfProtectionData d = pushHistory.getSelfProtectionData(pendingPhotoId);

                        // The path is built from the same photoFileName that launchCamera gave the
                        // camera, so it points at the captured JPEG. Any exception here is
                        // ignored.
                        d.setParam4(cacheDir + File.separator + photoFileName + ".jpg");
                        state.photoPath = d.getParam4();
                        pushHistory.insertOrUpdateSelfProtectionItem(d);

                        loadPhoto(cacheDir + File.separator + photoFileName + ".jpg");

                    } catch (Exception e) {
                    }
                }
            } else {

                showToast(activity.getResources().getString(R.string.something_went_wrong));

            }
        } else if (resultCode == RESULT_CANCELED) {

        } else {

            // Reached for any request code whose result is neither OK with code 5 nor
            // RESULT_CANCELED. Cancelled results do nothing.
            showToast(getResources().getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onBackPressed() {

        FrameLayout fl = (FrameLayout) findViewById(R.id.serviceListContainer);

        // While the services list fragment is showing, Back only hides it. Otherwise the activity
        // closes with the back slide animation.
        if (serviceListFragment != null && serviceListFragment.getView() != null) {
            if (serviceListFragment.getView().getVisibility() == View.VISIBLE && fl != null) {

                hideServiceList();

                return;
            }
        }

        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    /**
     * Refuses to save a pill with no times and shows a toast; otherwise it hands off to savePill
     * with the clicked view.
     */
    public void save(View v) {

        if (state.times.isEmpty()) {
            showToast(getResources().getString(R.string.pills_no_times));
        } else {
            savePill(v);
        }
    }

    /**
     * Created in onCreate before anything reads it, and shared by the dial, checkbox, photo and
     * save handlers.
     */
    public PillEditState state;

    /**
     * In-memory edit of one pill record. id is null until the first save; photoPath is a file path
     * or null; description is only filled from the database.
     */
    public static class PillEditState {

        public String id;
        public boolean enabled;
        public String photoPath;
        public String description;
        /**
         * Each entry is an "HH:mm" string from one of the two period maps. Its order is what
         * savePill writes, after the sort in refreshTimeViews.
         */
        public List<String> times = new ArrayList<>();

    }
}
