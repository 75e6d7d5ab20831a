/*
 * Runs an intro screen of three circles that slide into place each time the screen resumes, then
 * fade in each circle's text and icons as its slide ends. Taps are ignored until all three slides
 * have finished. A tap then grows the tapped circle and, when the growth ends, shows its coloured
 * overlay and opens a destination: a language-specific web page, a web page keyed by the stored
 * user id, or the hotel info start page. One grow animation and one fade animation are shared by
 * all circles. On start, a one-button dialog may appear if a stored "hidAndCid" value exists but
 * no hotel id is set.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;


import app.prefs.AppPreferences;
import app.ui.handlers.IntroCancelListener;
import app.ui.handlers.IntroDialogClickListener;
import app.ui.handlers.IntroDismissListener;
import app.ui.handlers.ViewCleanupActivity;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

import logging.Logger2;
import dialogs.AlertDialogBuilder;
import anim.AnimationListenerBase;

import java.util.HashMap;
import java.util.Locale;

public class AnimatedIntroActivity extends ViewCleanupActivity {

    /**
     * One instance is shared by all three click handlers, and each click replaces its listener
     * before starting it, so only the most recent click's onAnimationEnd runs.
     */
    public Animation growAnimation;
    public Animation moveInCircle1Animation;
    public Animation moveInCircle2Animation;
    public Animation moveInCircle3Animation;

    /**
     * Started on three views at once in each slide-end listener, so those views fade in together.
     */
    public Animation alphaAppearAnimation;

    public View mainCircle1, mainCircle2, mainCircle3;
    public View iconCircle1, iconCircle2, iconCircle3;
    public View text1, text2;
    public TextView text3;
    public View icon1, icon2, icon3;

    /**
     * Overlays shown only after a grow animation ends; they are hidden again on every resume and
     * by hideColors.
     */
    public View layout1, layout2, layout3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animated_intro);

        growAnimation = AnimationUtils.loadAnimation(this, R.anim.grow);
        
        moveInCircle1Animation = AnimationUtils.loadAnimation(this, R.anim.move_in_circle1);
        moveInCircle2Animation = AnimationUtils.loadAnimation(this, R.anim.move_in_circle2);
        moveInCircle3Animation = AnimationUtils.loadAnimation(this, R.anim.move_in_circle3);
        AnimationUtils.loadAnimation(this, R.anim.move_in_circle4);

        alphaAppearAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_appear);


        mainCircle1 = findViewById(R.id.mainCircle1);
        mainCircle2 = findViewById(R.id.mainCircle2);
        mainCircle3 = findViewById(R.id.mainCircle3);

        iconCircle1 = findViewById(R.id.iconCircle1);
        iconCircle2 = findViewById(R.id.iconCircle2);
        iconCircle3 = findViewById(R.id.iconCircle3);

        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);

        icon1 = findViewById(R.id.icon1);
        icon2 = findViewById(R.id.icon2);
        icon3 = findViewById(R.id.icon3);

        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);
        layout3 = findViewById(R.id.layout3);

        // Russian texts are longer: shrink the third label on narrow screens
        if (AppPreferences.instance.getCurrentLanguage().equals("ru")) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Screen width in dp: for example, 1080 px at density 3.0 gives 360, which is below
            // the portrait limit of 380, so text3 drops to 22 sp.
            float logicalDensity = displayMetrics.widthPixels / displayMetrics.density;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if ((logicalDensity) < 380) {
                    text3.setTextSize(22);
                }
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape uses a wider limit of 800 dp because the label has more room across.
                if (logicalDensity < 800) {
                    text3.setTextSize(22);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A stored "hidAndCid" with no hotel id set yet is the only case that shows the dialog.
        String hidAndCid = AppPreferences.instance.preferences.getString("hidAndCid", null);
        if (hidAndCid != null && AppPreferences.instance.getHotelId() == null) {
            try {
                // The click, dismiss and cancel listeners all receive this activity, so each can
                // act on the screen when the dialog closes.
                Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithPositiveButton(
                        this, getString(R.string.information), getString(R.string.new_infopartner),
                        getString(R.string.dialog_ok),
                        new IntroDialogClickListener(this));
                dialog.setOnDismissListener(new IntroDismissListener(this));
                dialog.setOnCancelListener(new IntroCancelListener(this));
                // Back or an outside tap cancels the dialog, which runs the cancel listener and
                // then the dismiss listener.
                dialog.setCancelable(true);
                dialog.show();
            } catch (Exception | Error e) {
                AppPreferences.instance.preferences.edit().putString("hidAndCid", null).commit();
                Logger2.logException("WebActivity2", "Exception!!!", e);
            }
        }
    }

    /**
     * Takes a View so the method can serve as a layout onClick handler; the argument is not used.
     */
    public void hideColors(View view) {
        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        layout3.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes only this screen; finishAffinity also finishes the
        // activities below it in the task with the same affinity, so back leaves the app instead
        // of returning to an earlier screen.
        finishAffinity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides everything except the main circles so each return to the screen replays the full
        // sequence, including clearing an overlay left visible by an earlier tap.
        text1.setVisibility(View.GONE);
        text2.setVisibility(View.GONE);
        text3.setVisibility(View.GONE);
        iconCircle1.setVisibility(View.GONE);
        iconCircle2.setVisibility(View.GONE);
        iconCircle3.setVisibility(View.GONE);
        icon1.setVisibility(View.GONE);
        icon2.setVisibility(View.GONE);
        icon3.setVisibility(View.GONE);
        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        layout3.setVisibility(View.GONE);

        // Listeners are set before the slides start so no end event is missed; each listener
        // reveals only its own circle's text and icons.
        moveInCircle1Animation.setAnimationListener(new AnimationListenerBase() {
            @Override
            public void onAnimationEnd(Animation animation) {
                text1.setVisibility(View.VISIBLE);
                iconCircle1.setVisibility(View.VISIBLE);
                icon1.setVisibility(View.VISIBLE);
                text1.startAnimation(alphaAppearAnimation);
                iconCircle1.startAnimation(alphaAppearAnimation);
                icon1.startAnimation(alphaAppearAnimation);
            }
        });

        moveInCircle2Animation.setAnimationListener(new AnimationListenerBase() {
            @Override
            public void onAnimationEnd(Animation animation) {
                text2.setVisibility(View.VISIBLE);
                iconCircle2.setVisibility(View.VISIBLE);
                icon2.setVisibility(View.VISIBLE);
                text2.startAnimation(alphaAppearAnimation);
                iconCircle2.startAnimation(alphaAppearAnimation);
                icon2.startAnimation(alphaAppearAnimation);
            }
        });
        moveInCircle3Animation.setAnimationListener(new AnimationListenerBase() {
            @Override
            public void onAnimationEnd(Animation animation) {
                text3.setVisibility(View.VISIBLE);
                iconCircle3.setVisibility(View.VISIBLE);
                icon3.setVisibility(View.VISIBLE);
                text3.startAnimation(alphaAppearAnimation);
                iconCircle3.startAnimation(alphaAppearAnimation);
                icon3.startAnimation(alphaAppearAnimation);
            }
        });

        // All three slides start together; their relative timing comes from the animation
        // resources.
        mainCircle1.startAnimation(moveInCircle1Animation);
        mainCircle2.startAnimation(moveInCircle2Animation);
        mainCircle3.startAnimation(moveInCircle3Animation);
    }

    public void view1Click(View view) {

        // Accepts a tap only after all three slides report ended, so a grow cannot interrupt a
        // slide that is still running.
        if (moveInCircle1Animation.hasEnded() && moveInCircle2Animation.hasEnded() && moveInCircle3Animation.hasEnded()) {
            // Raised so the growing circle draws over the other two.
            mainCircle1.bringToFront();
            growAnimation.setAnimationListener(new AnimationListenerBase() {
                @Override
                public void onAnimationEnd(Animation animation) {

                    // Raised in this order so the overlay ends up on top of the icon and text.
                    icon1.bringToFront();
                    text1.bringToFront();
                    layout1.bringToFront();
                    layout1.setVisibility(View.VISIBLE);

                    // Any language other than Russian or German falls back to English; for
                    // example, "fr" becomes "en" while "de" is kept.
                    String lang = Locale.getDefault().getLanguage();
                    if (!"ru".equals(lang) && !"de".equals(lang)) {
                        lang = "en";
                    }
                    HashMap<String, Object> opt = new HashMap<>();
                    opt.put("key_url", "https://guide.example/" + lang + "/");
                    opt.put("title", getString(R.string.intro_mypersonal_guide));
                    opt.put("key_hide_toolbar", true);
                    opt.put( "key_no_zoom", true);
                    // Opens the web screen through the inherited openActivity, passing the
                    // address, title and display flags in the options map.
                    AnimatedIntroActivity.this.openActivity(".WebActivity2", opt);
                    // No enter animation is used; this screen fades out as the next one opens.
                    overridePendingTransition(0, R.anim.alpha_disappear);
                }
            });
            mainCircle1.startAnimation(growAnimation);
        }
    }

    public void view2Click(View view) {
        if (moveInCircle1Animation.hasEnded() && moveInCircle2Animation.hasEnded() && moveInCircle3Animation.hasEnded()) {
            // An empty user id stops the tap with a toast before any animation, so the web page is
            // never opened without an id.
            String userId = HotelInfoPreferences.getUserId();
            if (userId.isEmpty()) {
                Toast.makeText(this, R.string.wait_for_load, Toast.LENGTH_LONG).show();
                return;
            }
            mainCircle2.bringToFront();
            growAnimation.setAnimationListener(new AnimationListenerBase() {
                @Override
                public void onAnimationEnd(Animation animation) {

                    icon2.bringToFront();
                    text2.bringToFront();
                    layout2.bringToFront();
                    layout2.setVisibility(View.VISIBLE);

                    String lang = Locale.getDefault().getLanguage();
                    if (!"ru".equals(lang) && !"de".equals(lang)) {
                        lang = "en";
                    }
                    HashMap<String, Object> opt = new HashMap<>();
                    // The user id is read again when the grow ends, so the address uses the value
                    // current at that moment.
                    String userId = HotelInfoPreferences.getUserId();
                    opt.put("key_url", "https://admin.guide.example/v2/#/mob?u=" + userId);
                    opt.put("title", getString(R.string.intro_i_have_my_app));
                    opt.put("hideToolbar", "true");
                    opt.put( "key_no_zoom", true);
                    opt.put("key_hide_toolbar", true);
                    AnimatedIntroActivity.this.openActivity(".WebActivity2", opt);

                    overridePendingTransition(0, R.anim.alpha_disappear);

                }
            });
            mainCircle2.startAnimation(growAnimation);
        }
    }

    public void view3Click(View view) {
        if (moveInCircle1Animation.hasEnded() && moveInCircle2Animation.hasEnded() && moveInCircle3Animation.hasEnded()) {
            String userId = HotelInfoPreferences.getUserId();
            if (userId.isEmpty()) {
                Toast.makeText(this, R.string.wait_for_load, Toast.LENGTH_LONG).show();
                return;
            }
            mainCircle3.bringToFront();
            growAnimation.setAnimationListener(new AnimationListenerBase() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    icon3.bringToFront();
                    text3.bringToFront();
                    layout3.bringToFront();
                    layout3.setVisibility(View.VISIBLE);

                    // Unlike the first two circles, this one opens a native screen and marks it as
                    // reached from the menu.
                    Intent intent = new Intent(AnimatedIntroActivity.this, HotelInfoStartPageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromMenu", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(0, R.anim.alpha_disappear);

                }
            });
            mainCircle3.startAnimation(growAnimation);
        }
    }
}
