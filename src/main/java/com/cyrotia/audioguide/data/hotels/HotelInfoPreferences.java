/*
 * Reads and writes string values under fixed keys in one private preferences file; each typed
 * getter and storer passes its own key to get or store.
 */
package com.cyrotia.audioguide.data.hotels;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrotia.audioguide.AGApplication;

/**
 * The signed-in user's token and profile, kept in their own preferences file. A value never
 * stored reads as "".
 */
public class HotelInfoPreferences {

	/**
	 * The preferences are looked up on each call through AGApplication.appContext, which must
	 * already be set.
	 */
	public static SharedPreferences prefs() {
		return AGApplication.appContext.getSharedPreferences("hotel_info_preferences", Context.MODE_PRIVATE);
	}

	public static String get(String key) {
		// The empty-string default makes a missing key and a stored empty value read the same.
		return prefs().getString(key, "");
	}

	public static void store(String key, String value) {
		// commit writes to disk before returning, so the calling thread waits, and its success
		// result is ignored. Storing null removes the key, which then reads as an empty string.
		prefs().edit().putString(key, value).commit();
	}

	public static String getToken() {
		return get("token");
	}

	public static void storeToken(String token) {
		store("token", token);
	}

	public static String getUserId() {
		return get("user_id");
	}

	public static void storeUserId(String userId) {
		store("user_id", userId);
	}

	public static String getLogin() {
		return get("login");
	}

	public static void storeLogin(String login) {
		store("login", login);
	}

	public static String getFirstName() {
		return get("first_name");
	}

	public static void storeFirstName(String firstName) {
		store("first_name", firstName);
	}

	public static String getLastName() {
		return get("last_name");
	}

	public static void storeLastName(String lastName) {
		store("last_name", lastName);
	}

	public static String getProfileName() {
		return get("profile_name");
	}

	public static void storeProfileName(String profileName) {
		store("profile_name", profileName);
	}

	public static String getCompanyName() {
		return get("company_name");
	}

	public static void storeCompanyName(String companyName) {
		store("company_name", companyName);
	}

	public static String getSnUser() {
		return get("sn_user");
	}

	public static void storeSnUser(String snUser) {
		store("sn_user", snUser);
	}
}
