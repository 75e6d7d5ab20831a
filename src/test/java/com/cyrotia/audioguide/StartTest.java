/*
 * Drives the app from the splash screen to the hotel info start page against the local backend
 * started by Backend.start. Every requested permission is granted up front, so no permission
 * prompt stops the flow. The test checks the GPS notice's icon and dismisses the notice. It then
 * polls the page's visible texts until the server's cities appear and taps a city tile.
 */
package com.cyrotia.audioguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.SplashScreenActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app starts, the GPS notice is confirmed and the start page lists the served cities. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startPageListsTheCitiesOfTheServer() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // setup runs the splash activity through create, start and resume; the activity it starts
        // next is taken from the shadow application and built with that same intent.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Activity page = Robolectric.buildActivity(HotelInfoStartPageActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // the GPS notice's title shows its icon
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        // Empty bounds would mean the title's left compound drawable was never given a size.
        assertFalse(title.getCompoundDrawables()[0].getBounds().isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negativeButton).performClick();
        // This waits at most 60 rounds of 250 ms, about 15 seconds. Each round sleeps while the
        // data loads in the background, then idles the main looper so posted UI updates run.
        for (int i = 0; i < 60 && !texts(page.getWindow().getDecorView()).contains("|Riverton|"); i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String shown = texts(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("|Sampleland|") && shown.contains("|Riverton|"));
        page.findViewById(R.id.pictureIV).performClick();   // the city's tile opens it
        // The tile starts an activity whose cityId extra holds the server's id for that city.
        assertEquals("5f0000000000000000c1a001", shadowOf(app).getNextStartedActivity().getStringExtra("cityId"));
    }

    /**
     * Gathers the text of every shown TextView under view, depth first. Each text is wrapped in
     * bars, so a check for |Riverton| matches a whole label and not part of a longer one. A hidden
     * view adds nothing for itself or its children.
     */
    private static String texts(View view) {
        if (!view.isShown()) return "";
        StringBuilder out = new StringBuilder(view instanceof TextView ? "|" + ((TextView) view).getText() + "|" : "");
        // The loop condition tests instanceof on each pass, so a plain view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
