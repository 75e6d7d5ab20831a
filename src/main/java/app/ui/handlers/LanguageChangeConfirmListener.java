/*
 * Positive-button handler for the language change dialog. It switches the activity to the chosen
 * language and points the text-to-speech manager at the locale now stored in preferences. It then
 * opens the multi-city start page, passing the new language and the current destination id as
 * extras.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadMultiCityActivity;

import java.util.Locale;

import app.prefs.AppPreferences;
import app.speech.TtsManager;

public class LanguageChangeConfirmListener implements DialogInterface.OnClickListener
{
    public final AGActionBarActivity activity;
    public final String language;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // A null or empty language does nothing: no services reset, no language switch and no new
        // screen.
        if (language != null && !language.isEmpty())
        {
            // The services-loaded value is set to 0 before the language is switched.
            AppData.getInstance().setServicesLoaded(0);
            activity.changeLanguage(language, false);
            // The locale is read back from AppPreferences after changeLanguage, so it follows
            // whatever that call stored rather than the raw argument.
            TtsManager.getInstance().setLanguage(new Locale(AppPreferences.instance.getCurrentLanguage()));
            TtsManager.getInstance().engine.speakWithStream("", null, "");
            Intent intent = new Intent(activity, HotelInfoStartPageLoadMultiCityActivity.class);
            // The started activity receives the language under "newLang" and the value of
            // getDestinationIdOrEmpty under "cityId".
            intent.putExtra("newLang", language);
            intent.putExtra("cityId", AppPreferences.instance.getDestinationIdOrEmpty());
            activity.startActivity(intent);
        }
    }

    public LanguageChangeConfirmListener( AGActionBarActivity activity, String language )
    {
        this.activity = activity;
        this.language = language;
    }
}
