/*
 * Wraps the app's default SharedPreferences as typed getters and setters, each tied to a fixed key
 * and to a fallback value returned when that key is absent. Every setter uses its own editor and
 * commit, so each write is stored synchronously before the call returns. String-set entries are
 * read as copies, changed and written back whole, and string maps are stored as one JSON string
 * under a key the caller picks. A listener registered in the constructor turns changes to the
 * volume and mute keys into bus events, and a mute change also switches the device ringer. The
 * reset methods remove groups of keys, from the destination keys up to every stored key.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;


import app.bus.RouteController;
import app.events.MuteChangedEvent;
import app.events.VolumeChangedEvent;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.mtg.model.misc.Language;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AppPreferences {

    /**
     * Volatile so that a value assigned on one thread is seen by getInstance on any other thread.
     */
    public static volatile AppPreferences instance;

    /**
     * Returns the field as is, with no lazy creation, so callers get null until some code assigns
     * instance.
     */
    public static AppPreferences getInstance() { return instance ; }

    public final SharedPreferences preferences;
    public final AudioManager audioManager;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; an inline
     * listener with no other reference could be collected and stop firing.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs2, String key) {
            // Either volume key posts one event that carries no value, so receivers must read the
            // new level back, for example through getAudioVolume.
            if ("audio_volume".equals(key) || "notification_volume".equals(key)) {
                RouteController.getInstance().post(new VolumeChangedEvent());
            } else if ("mute".equals(key)) {
                // The event carries the mute value read from the changed preferences, which is
                // false if the key was removed.
                RouteController.getInstance().post(new MuteChangedEvent(prefs2.getBoolean("mute", false)));
                // Muting switches the device ringer to vibrate and unmuting switches it to normal,
                // which changes system state beyond the app. A silent ringer is left alone, and a
                // change the system does not permit is skipped.
                if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    try {
                        audioManager.setRingerMode(isMute() ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
                    } catch (SecurityException ignored) {
                    }
                }

            }
        }
    };

    public AppPreferences(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Set before the listener is registered, since the listener uses audioManager on every
        // mute change.
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        try {
            String dataDir = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.preferences.registerOnSharedPreferenceChangeListener(this.listener);
    }

    public void setHotelImage(String hotelImage) {
        preferences.edit().putString("hotel_image", hotelImage).commit();
    }

    public void setHotelLanguage(String hotelLanguage) {
        preferences.edit().putString("hotel_language", hotelLanguage).commit();
    }

    public void setHotelName(String hotelName) {
        preferences.edit().putString("hotel_name", hotelName).commit();
    }

    public void setHotelPassword(String hotelPassword) {
        preferences.edit().putString("hotel_password", hotelPassword).commit();
    }

    public String getHotelImage() {
        return preferences.getString("hotel_image", null);
    }

    public String getHotelLanguage() {
        // Falls back to the string form of Language.en when no hotel language is stored.
        return preferences.getString("hotel_language", Language.en.toString());
    }

    public String getHotelName() {
        return preferences.getString("hotel_name", null);
    }

    public void setFirstDownloadPartner(String firstDownloadPartner) {
        preferences.edit().putString("first_download_partner", firstDownloadPartner).commit();
    }

    public void setSecondDownloadPartner(String secondDownloadPartner) {
        preferences.edit().putString("second_download_partner", secondDownloadPartner).commit();
    }

    public void setFirstDownloadPartnerBgColor(String firstDownloadPartnerBgColor) {
        preferences.edit().putString("first_download_partner_bg_color", firstDownloadPartnerBgColor).commit();
    }

    public void setFirstDownloadPartnerFontColor(String firstDownloadPartnerFontColor) {
        preferences.edit().putString("first_download_partner_font_color", firstDownloadPartnerFontColor).commit();
    }

    /**
     * A stored current_language always wins. Otherwise the device language is used only when it
     * matches an entry of supported_languages_array exactly, and "en" is used when it does not.
     * For example, a device language "de" gives "de" if the array holds "de", and "en" if it does
     * not.
     */
    public String getCurrentLanguage() {
        String deviceLanguage = Locale.getDefault().getLanguage();
        boolean supported = false;
        // Reads the resource through the application's static context, which must be set before
        // this method is called.
        for (CharSequence appLang : AGApplication.context.getResources().getTextArray(R.array.supported_languages_array)) {
            if (appLang.toString().equals(deviceLanguage)) {
                supported = true;
                break;
            }
        }
        return preferences.getString("current_language", supported ? deviceLanguage : "en");
    }


    public boolean isRepeatPoiNotification() {
        return preferences.getBoolean("repeat_poi_notification", false);
    }

    public void setFirstRun(boolean isFirstRun) {
        preferences.edit().putBoolean("is_first_run", isFirstRun).commit();
    }


    public void setObbUriPath(String obbUriPath) {
        preferences.edit().putString("obb_uri_path_string", obbUriPath).commit();

    }

    public boolean isMute() {
        return preferences.getBoolean("mute", false);
    }

    public void setSpeechAlways(boolean speechAlways) {
        preferences.edit().putBoolean("speech_always", speechAlways).commit();
    }

    public boolean isSpeechAlways() {
        // An unset key reads as true, so speech stays on until it is turned off.
        return preferences.getBoolean("speech_always", true);
    }

    public void setStayId(String stayId) {
        preferences.edit().putString("stay_id", stayId).commit();
    }

    public String getStayId() {
        // Returns the string "-1", not null, when no stay is stored.
        return preferences.getString("stay_id", "-1");
    }

    public boolean isNetworkPopupShown() {
        return preferences.getBoolean("is_network_popup_shown", false);
    }

    public void setNetworkPopupShown(boolean isShown) {
        preferences.edit().putBoolean("is_network_popup_shown", isShown).commit();
    }

    public void setDestinationId(String destinationId) {
        preferences.edit().putString("destination_id", destinationId).commit();
    }

    public String getDestinationId() {
        return preferences.getString("destination_id", null);
    }
    /**
     * Reads the same key as getDestinationId, but gives an empty string instead of null when no id
     * is stored.
     */
    public String getDestinationIdOrEmpty() {
        return preferences.getString("destination_id", "");
    }

    public void removeDestinationId() {
        preferences.edit().remove("destination_id").commit();
    }

    public void setDestinationPassword(String destinationPassword) {
        preferences.edit().putString("destination_password", destinationPassword).commit();
    }

    public void setDestinationLanguage(String destinationLanguage) {
        preferences.edit().putString("destination_language", destinationLanguage).commit();
    }

    public void setDestinationImage(String destinationImage) {
        preferences.edit().putString("destination_image", destinationImage).commit();
    }

    public String getDestinationLanguage() {
        return preferences.getString("destination_language", Language.en.toString());
    }

    public String getDestinationImage() {
        return preferences.getString("destination_image", null);
    }

    public void setHotelId(String hotelId) {
        // Null or empty ids are ignored rather than stored, so this setter cannot clear the id;
        // resetData removes it instead.
        if (hotelId != null && !hotelId.isEmpty()) {
            preferences.edit().putString("hotelId", hotelId).commit();
        }
    }

    public void setStoredLatitude(float storedLatitude) {
        this.preferences.edit().putFloat("stored_latitude", storedLatitude).commit();
    }

    public void setStoredLongitude(float storedLongitude) {
        this.preferences.edit().putFloat("stored_longitude", storedLongitude).commit();
    }
    public void setLastNotificationTime(long lastNotificationTime) {
        this.preferences.edit().putLong("last_notification_time_stamp", lastNotificationTime).commit();
    }
    public long getLastNotificationTime() {
        // Zero means that no notification time has been stored yet.
        return this.preferences.getLong("last_notification_time_stamp", 0);
    }


    public String getHotelId() {
        return preferences.getString("hotelId", null);
    }

    public boolean hasHotelId() {
        // Reads the preference twice and is true only for a stored, non-empty id.
        return getHotelId() != null && !getHotelId().isEmpty();
    }

    public void setHotelCityId(String hotelCityId) {
        // Same guard as setHotelId: a null or empty city id leaves the stored value unchanged.
        if (hotelCityId != null && !hotelCityId.isEmpty()) {
            preferences.edit().putString("hotelCityId", hotelCityId).commit();
        }
    }

    public void setTimeCount(int timeCount) {
        preferences.edit().putInt("time_count", timeCount).commit();
    }

    public String getMobileGreenCertificateUrl() {
        return preferences.getString("mobile_green_certificate_url", null);
    }

    public String getMobileGreenCertificateExpireDate() {
        return preferences.getString("mobile_green_certificate_expire_date", null);
    }

    public String getHotelCityId() {
        return preferences.getString("hotelCityId", null);
    }

    public void setLastTimeStartFillAppContainerValue(long lastTimeStartFill) {
        this.preferences.edit().putLong("last_time_start_fill_app_container", lastTimeStartFill).commit();
    }

    public long getLastTimeStartFillAppContainer() {
        return this.preferences.getLong("last_time_start_fill_app_container", 0);
    }

    public void setLastTimeStampFromServer(long lastTimeStampFromServer) {
        this.preferences.edit().putLong("last_time_stamp_from_server", lastTimeStampFromServer).commit();
    }

    public long getLastTimeStamp() {
        return this.preferences.getLong("last_time_stamp_from_server", 0);
    }

    public void setLastPageIdValue(String pageId) {
        preferences.edit().putString("last_page_id", pageId).commit();
    }

    public String getLastPageId() {
        return this.preferences.getString("last_page_id", null);
    }

    public void setRealDestinationName(String realDestinationName) {
        preferences.edit().putString("real_destination_name", realDestinationName).commit();
    }

    public String getRealDestinationName() {
        return this.preferences.getString("real_destination_name", null);
    }

    public String getOverwriteDestColor() {
        return this.preferences.getString("overwrite_dest_color", null);
    }

    public String getOverwriteDestColorText() {
        return this.preferences.getString("overwrite_dest_color_text", null);
    }

    public boolean addEnPushOwner(String enPushOwner) {
        // The set returned by getStringSet must not be modified, so it is copied into a new
        // HashSet before the add.
        Set<String> owners = new HashSet<>(preferences.getStringSet("en_push_owners", new HashSet<>()));

        // True only when the owner was not already in the set; the set is written back either way.
        boolean added = owners.add(enPushOwner);

        preferences.edit().putStringSet("en_push_owners", owners).commit();
        return added;
    }

    public boolean removeEnPushOwner(String enPushOwner) {

        // Same copy, change and write-back steps; the method returns false when the owner was not
        // in the set.
        Set<String> owners = new HashSet<>(preferences.getStringSet("en_push_owners", new HashSet<>()));

        boolean removed = owners.remove(enPushOwner);

        preferences.edit().putStringSet("en_push_owners", owners).commit();
        return removed;
    }

    public Set<String> getEnPushOwners() {
        // Returns a copy, so changes made by the caller do not reach the stored set.
        return new HashSet<>(preferences.getStringSet("en_push_owners", new HashSet<>()));
    }

    public boolean removeMustBePushOwner(String mustBePushOwnerId) {

        // Copies the stored set before removing, as getStringSet's result must not be changed in
        // place.
        Set<String> owners = new HashSet<>(preferences.getStringSet("must_be_push_owners", new HashSet<>()));

        boolean removed = owners.remove(mustBePushOwnerId);

        preferences.edit().putStringSet("must_be_push_owners", owners).commit();
        return removed;
    }

    public Set<String> getMustBePushOwners() {
        return new HashSet<>(preferences.getStringSet("must_be_push_owners", new HashSet<>()));
    }

    public boolean addDisPushOwner(String disPushOwner) {
        // Same copy-and-write-back steps as addEnPushOwner, applied to the dis_push_owners key.
        Set<String> owners = new HashSet<>(preferences.getStringSet("dis_push_owners", new HashSet<>()));

        boolean added = owners.add(disPushOwner);

        preferences.edit().putStringSet("dis_push_owners", owners).commit();
        return added;
    }

    public boolean removeDisPushOwner(String disPushOwner) {

        Set<String> owners = new HashSet<>(preferences.getStringSet("dis_push_owners", new HashSet<>()));

        boolean removed = owners.remove(disPushOwner);

        preferences.edit().putStringSet("dis_push_owners", owners).commit();
        return removed;
    }

    public boolean addNotification(String notification){
        // getNotificationsSet already returns a copy, so adding to it is allowed; setNotifications
        // then stores the whole set.
        Set<String> notificationsSet = getNotificationsSet();

        boolean added = notificationsSet.add(notification);

        setNotifications(notificationsSet);

        return added;
    }

    public boolean removeNotification(String notification){
        Set<String> notificationsSet = getNotificationsSet();

        // False when the notification was not stored; the set is written back regardless.
        boolean remove = notificationsSet.remove(notification);

        setNotifications(notificationsSet);
        return remove;
    }

    public Set<String> getDisPushOwners() {
        return new HashSet<>(preferences.getStringSet("dis_push_owners", new HashSet<>()));
    }

    public boolean addIntroFile(String intro) {
        Set<String> introFiles = new HashSet<>(preferences.getStringSet("intro_files_set", new HashSet<>()));

        // A duplicate name is absorbed by the set, and the return value tells whether the name was
        // new.
        boolean added = introFiles.add(intro);

        preferences.edit().putStringSet("intro_files_set", introFiles).commit();
        return added;

    }

    public boolean addIntroHealthFile(String introHealth) {
        Set<String> introHealthFiles = new HashSet<>(preferences.getStringSet("intro_health_files_set", new HashSet<>()));

        boolean added = introHealthFiles.add(introHealth);

        preferences.edit().putStringSet("intro_health_files_set", introHealthFiles).commit();
        return added;

    }

    public boolean addStaysNeedToSend(String staysToDownload) {
        Set<String> staysNeedToSend = new HashSet<>(preferences.getStringSet("stays_need_to_send", new HashSet<>()));

        // Adds the value to the stays_need_to_send set and reports whether it was new.
        boolean added = staysNeedToSend.add(staysToDownload);

        preferences.edit().putStringSet("stays_need_to_send", staysNeedToSend).commit();
        return added;

    }

    public void setHotelsWithActiveChat(int hotelsWithActiveChat) {
        preferences.edit().putInt("hotels_with_active_chat_exist", hotelsWithActiveChat).commit();
    }

    public int getHotelsWithActiveChat() {
        // Zero when the key is unset.
        return preferences.getInt("hotels_with_active_chat_exist", 0);
    }

    public void setChatMyPrivateKey(String myPrivateKey) {
        preferences.edit().putString("chat_my_private_key", myPrivateKey).commit();
    }

    public String getChatMyPrivateKey() {
        return preferences.getString("chat_my_private_key", null);
    }

    public void setChatProfileId(String profileId) {
        preferences.edit().putString("chat_profile_id", profileId).commit();
    }

    public String getChatProfileId() {
        return preferences.getString("chat_profile_id", null);
    }

    public int getAudioVolume() {
        // Defaults to 100 when no volume is stored.
        return this.preferences.getInt("audio_volume", 100);
     }


    public void setOwnerIdToUnsubscribe(String ownerId) {
        preferences.edit().putString("owner_id_to_unsubscribe", ownerId).commit();
    }

    //region Json map backup
    public synchronized void putJsonMap(Map<String, String> sourceMap, String keyToBackup) {
        try {
            // JSONObject turns the whole map into one string; for example, a map with key a and
            // value 1 is stored as {"a":"1"}.
            String jsonStringBackup = new JSONObject(sourceMap).toString();
            SharedPreferences.Editor editor = preferences.edit();
            // The removal is committed on its own, and the new string is then put and committed,
            // so this method makes two separate writes.
            editor.remove(keyToBackup).commit();
            editor.putString(keyToBackup, jsonStringBackup);
            editor.commit();
        } catch (Exception e) {
            // Failures are printed and swallowed, so the caller gets no signal that the backup was
            // not written.
            e.printStackTrace();
        }
    }

    /**
     * Both map methods are synchronized on this object, so through this instance a read never
     * falls between the two commits of a write.
     */
    public synchronized Map<String, String> getJsonMap(String keyToBackup) {
        Map<String, String> backupMap = new HashMap<>();
        try {
            // A missing key reads as an empty JSON object, which gives an empty map.
            String jsonString = preferences.getString(keyToBackup, (new JSONObject()).toString());
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keysItr = jsonObject.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                // Every value must be a JSON string. A number or a nested object throws
                // ClassCastException, which ends the loop, and only the entries read so far are
                // returned.
                String value = (String) jsonObject.get(key);
                backupMap.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return backupMap;
    }
    //endregion

    public void setChatLastDate(long lastDate){
        this.preferences.edit().putLong("chat_last_date_get_messages", lastDate).commit();
    }

    public long getChatLastDate(){
        return this.preferences.getLong("chat_last_date_get_messages", 0);
    }

    public String getFirstDownloadPartner(){
        return preferences.getString("first_download_partner", null);
    }

    public Set<String> getNotificationsSet() {
        return new HashSet<>(preferences.getStringSet("notifications_set", new HashSet<>()));
    }

    public void setNotifications(Set<String> notifications) {
        // Replaces the whole stored set with the given one.
        this.preferences.edit().putStringSet("notifications_set", notifications).commit();
    }

    /**
     * A partner without its city id takes the one stored with the partner in "partnersData"
     * (field 5 of the "@@"-joined entry).
     */
    public void checkState() {
        String hotelId = getHotelId();
        // Runs only when a partner is chosen but has no city id yet, so a stored city id is never
        // overwritten here.
        if (hotelId != null && getHotelCityId() == null) {
            String partner = getJsonMap("partnersData").get(hotelId);
            // String.split drops trailing empty strings. So "a@@b@@c@@d@@e@@" gives five fields
            // and is skipped, while "a@@b@@c@@d@@e@@42" gives six fields and sets the city id to
            // "42".
            String[] fields = partner != null ? partner.split("@@") : new String[0];
            if (fields.length > 5) {
                // An empty sixth field is dropped by setHotelCityId's guard.
                setHotelCityId(fields[5]);
            }
        }
    }

    public boolean isNotifyPoi() {
        // Both notify_poi and background_music read as true when unset.
        return preferences.getBoolean("notify_poi", true);
    }

    public void setNotifyPoi(boolean notifyPoi) {
        preferences.edit().putBoolean("notify_poi", notifyPoi).commit();
    }

    public boolean isBackgroundMusicEnabled() {
        return preferences.getBoolean("background_music", true);
    }

    /**
     * 2 is the chat with encrypted rooms; lower versions use the partner's web chat.
     */
    public int getChatVersion() {
        // Defaults to 2 when no version is stored.
        return preferences.getInt("chat_version", 2);
    }

    public void setLastPartnerChangeTime(long time) {
        preferences.edit().putLong("last_partner_change_time", time).commit();
    }

    /**
     * Forgets the stored last page when it is the given one.
     */
    public void removeKey(String pageId) {
        // pageId must not be null because equals is called on it; a null stored page never
        // matches.
        if (pageId.equals(getLastPageId())) {
            preferences.edit().remove("last_page_id").commit();
        }
    }

    /**
     * Forgets the chosen city.
     */
    public void resetDestinationState() {
        // All six removals go into one editor and one commit, including last_page_id.
        preferences.edit().remove("destination_id").remove("destination_password").remove("destination_language")
                .remove("destination_image").remove("real_destination_name").remove("last_page_id").commit();
    }

    /**
     * Forgets the chosen city and partner.
     */
    public void resetData() {
        // The destination keys are committed first in their own edit, and the partner keys follow
        // in a second commit.
        resetDestinationState();
        preferences.edit().remove("hotelId").remove("hotelCityId").remove("hotel_name").remove("hotel_image")
                .remove("hotel_language").remove("hotel_password").remove("stay_id").commit();
    }

    /**
     * Forgets everything stored.
     */
    public void reset() {
        // Clears every key in the default preferences in one commit, so every getter returns its
        // fallback value afterwards.
        preferences.edit().clear().commit();
    }
}
