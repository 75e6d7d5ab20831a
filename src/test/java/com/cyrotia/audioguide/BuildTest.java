package com.cyrotia.audioguide;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.cyrotia.audioguide.nuremberg.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resource APK that aapt makes is the one the app reads its resources from. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void appReadsItsOwnResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.cyrotia.audioguide.nuremberg", context.getPackageName());
        assertEquals(context.getString(R.string.app_name), context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }
}
