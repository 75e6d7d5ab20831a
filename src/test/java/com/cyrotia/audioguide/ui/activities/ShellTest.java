package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.content.Intent;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.testing.Backend;

import java.util.HashMap;
import java.util.Map;

import app.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    static final String CITY = "5f0000000000000000c1a001";

    /** Job 34: an amount typed in is converted with the rates the screen was opened with. */
    @Test
    public void currencyConverterConverts() throws Exception {
        Backend.start();
        AppPreferences.instance.setDestinationId(CITY);
        JsonRequestHelper.fillAppDataContainer(null, true, false); // the city is open
        AppData.getInstance().setSelectedCurrencyFrom("EUR");
        HashMap<String, HashMap<String, String>> rates = new HashMap<>();
        rates.put("EUR", new HashMap<>(Map.of("rate", "1")));
        rates.put("USD", new HashMap<>(Map.of("rate", "2")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrencyConverterActivity.class)
                .putExtra("currencies", rates).putExtra("defaultCurrencyTo", "USD");
        CurrencyConverterActivity activity = Robolectric.buildActivity(CurrencyConverterActivity.class, intent).setup().get();
        activity.amountInput.setText("10");
        assertEquals("20.00", activity.resultView.getText().toString());
    }

    /** Job 36: ticking a setting stores it in the shared preferences. */
    @Test
    public void settingsStoreAChange() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference mute = (CheckBoxPreference) activity.findPreference("mute");
        mute.setChecked(!mute.isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("mute", false) == mute.isChecked());
    }
}
