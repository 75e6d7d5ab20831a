/*
 * Keeps one TextToSpeech engine behind a lazily created singleton, reports its initialization
 * result on the route bus, and speaks text on the music stream at the app's volume. initialize
 * creates or replaces the engine, and the engine later calls back onInit. After a failed onInit,
 * tts is null, isReady is false, and the speak and stop methods return without acting. The two
 * speak methods differ only in whether they flush the engine's queue or append to it.
 */
package app.speech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.ui.activities.hotels.HotelTextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import app.bus.RouteController;
import logging.Logger2;
import app.media.LanguageUtils;
import app.prefs.AppPreferences;
import app.settings.AppState;

public class TextToSpeechHelper implements TextToSpeech.OnInitListener {


    /**
     * Starts at -1; initialize sets it to 1 when the engine list is empty, and a successful onInit
     * sets it to TextToSpeech.SUCCESS.
     */
    public static volatile int initState = -1;
    public static volatile boolean initialized = false;
    public TextToSpeech tts;

    private TextToSpeechHelper() {
    }

    public static void initialize(Context context) {


        TextToSpeechHelper helper = InstanceHolder.instance;

        // When the specific engine package is installed, every call stops and shuts down any
        // existing engine and binds a new one to that package; otherwise an engine is created only
        // if none exists yet.
        if (AppState.instance.isPackageInstalled("com.google.android.tts")) {
            helper.stopSpeaking();
            if (helper.tts != null) {
                helper.tts.shutdown();
                helper.tts = null;
            }
            helper.tts = new TextToSpeech(context, helper, "com.google.android.tts");
        } else if (helper.tts == null) {
            helper.tts = new TextToSpeech(context, helper);
        }
        // An empty engine list is reported as state 1 immediately, without waiting for onInit.
        if (helper.tts.getEngines().isEmpty()) {
            TextToSpeechHelper.initState = 1;
            RouteController.getInstance().dispatchEvent(new HotelTextUtils(TextToSpeechHelper.initState));
        }

    }

    /**
     * Maps a language-support result code to its constant name; any other code keeps its number,
     * so 7 gives "Unknown support code 7".
     */
    public final String describeSupportCode(int code) {
        String result;
        switch (code) {

            case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                result = "LANG_COUNTRY_AVAILABLE";
                break;

            case TextToSpeech.LANG_MISSING_DATA:
                result = "LANG_MISSING_DATA";
                break;
            case TextToSpeech.LANG_AVAILABLE:
                result = "LANG_AVAILABLE";
                break;
            case TextToSpeech.LANG_NOT_SUPPORTED:
                result = "LANG_NOT_SUPPORTED";
                break;
            case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                result = "LANG_COUNTRY_VAR_AVAILABLE";
                break;
            default:
                result = "Unknown support code " + code;
                break;
        }

        return result;
    }

    /**
     * Returns the engine's volume parameter: "0" when muted, otherwise the same logarithmic curve
     * as AudioPlayer, so a stored 90 gives "0.5".
     */
    public final String volumeString() {
        boolean muted = AppPreferences.instance.isMute();
        String volumeLevel = "0";
        if (!muted) {
            volumeLevel = Float.toString((float) (1.0 - Math.log(100 - AppPreferences.instance.getAudioVolume()) / Math.log(100.0)));
        }

        return volumeLevel;
    }

    @Override
    public void onInit(int status) {
        // On success, records the state and announces it. On failure, drops the engine so
        // isReady() is false, and announces TextToSpeech.ERROR.
        if (status == TextToSpeech.SUCCESS) {

            String packageName = AGApplication.context.getPackageName();

            if (packageName != null && !packageName.isEmpty()) {
                packageName.split(".");
                packageName.endsWith("hotels");
            }

            String lang = AppPreferences.instance.preferences.getString("destination_language", null);
            Locale locale = AGApplication.context.getResources().getConfiguration().locale;
            Objects.toString(locale);

            if (lang != null) {
                locale = LanguageUtils.findLocale(lang);
            }
            Objects.toString(locale);

            if (locale == null) {
                Locale fallback = LanguageUtils.DEFAULT_LOCALE;
            }
            Class mainClass = AGApplication.mainActivityClass;

            // Only a successful init writes initState; the failure branch leaves it unchanged.
            initState = TextToSpeech.SUCCESS;

            RouteController.getInstance().dispatchEvent(new HotelTextUtils(TextToSpeech.SUCCESS));
        } else {
            Logger2.logError("TTS Helper", "TTS Initilization Failed");
            tts = null;
            RouteController.getInstance().dispatchEvent(new HotelTextUtils(TextToSpeech.ERROR));
        }
    }

    @SuppressLint("NewApi")
    public Locale getCurrentLocale() {
        // Returns null when no engine exists. From API 21 the voice's locale is preferred, falling
        // back to getLanguage when there is no voice or the engine throws.
        if (tts == null) return null;
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                locale = (tts.getVoice() == null) ? tts.getLanguage() : tts.getVoice().getLocale();
            } catch (Exception e) {
                Logger2.logException("TTS Helper", "Current TTS Engine doesn't support Voices!!", e);
                locale = tts.getLanguage();
            }

        } else {
            locale = tts.getLanguage();
        }
        return locale;
    }

    public void speakWithStream(String text, UtteranceProgressListener ul, String identifier) {
        if (tts == null) return;
        HashMap<String, String> map = new HashMap<String, String>();
        // Sends the utterance to the music stream, tags it with the caller's id for progress
        // callbacks, and applies volumeString.
        map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, identifier);
        map.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, volumeString());

        // The progress listener applies to the whole engine, so this call replaces the listener
        // for any utterance still queued.
        tts.setOnUtteranceProgressListener(ul);
        // QUEUE_FLUSH drops anything already queued or being spoken before this text.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    public boolean isReady() {

        // True once initialize has created an engine; false again after a failed onInit.
        return (this.tts != null);
    }

    public void speakQueued(String text, UtteranceProgressListener ul, String identifier) {
        if (tts == null) return;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, identifier);
        map.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, volumeString());
        tts.setOnUtteranceProgressListener(ul);
        // QUEUE_ADD appends after pending utterances instead of interrupting them.
        tts.speak(text, TextToSpeech.QUEUE_ADD, map);

    }

    public void stopSpeaking() {
        if (tts != null)
            tts.stop();
    }

    /**
     * The helper is created when InstanceHolder is first accessed, following class-initialization
     * rules.
     */
    public static class InstanceHolder {

        public static volatile TextToSpeechHelper instance = new TextToSpeechHelper();

    }

}
