/*
 * Builds the list of ad banners for the current destination language from JSON banner documents in
 * a read-only SQLite database. Each row is filtered by a block list and by the banner's include
 * and exclude language sets, then sorted into general and language-specific banners. The two
 * groups are merged so that a language-specific banner replaces a general one with the same id.
 */
package com.cyrotia.audioguide.data.sqllite;

import ads.AdBanner;
import ads.AdBannerBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPreferences;

import com.google.gson.Gson;
import com.cyrotia.audioguide.json.AdsBannerContentDocWrapper;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.mtg.model.json.AdsBannerContentDoc;
import com.cyrotia.mtg.model.misc.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdvertisementDAO {

	private SQLiteDatabase database;

	private String dbFilePass;

	private static final String TAG = "AdvertisementDAO";

	/**
	 * Banner ids to skip; setAdsBlackSet replaces this set, and the change applies from the next
	 * getAllAdvertisements call.
	 */
	private Set<String> adsBlackSet = new HashSet<>();

	public AdvertisementDAO(JsonDoc jsonDoc) {
		super();
		database = jsonDoc.mDatabase;
		this.dbFilePass = jsonDoc.dbFilePass;
	}

	public List<AdBanner> getAllAdvertisements() {
		Map<String, AdsBannerContentDocWrapper> generalAds = new HashMap<>();
		Map<String, AdsBannerContentDocWrapper> localAds = new HashMap<>();
		Map<String, AdsBannerContentDocWrapper> result;
		List<AdBanner> adBanners = new ArrayList<>();

		// Opens the file read-only when the handed-over connection is missing or closed; if that
		// also fails, an empty list is returned.
		if (database == null || !database.isOpen()) {
			try {
				database = SQLiteDatabase.openDatabase(dbFilePass, null,
						SQLiteDatabase.OPEN_READONLY);
			} catch (Exception ignored) {
			}
		}

		if (database == null || !database.isOpen()) {
			return adBanners;
		}
		// get the language for filtering
		String languageString = AppPreferences.instance
				.getDestinationLanguage().toLowerCase();
		Cursor cursor = null;
		try {
			Gson gson = new Gson();
			String sql = "select * from document where id like 'bannerContent%'";
			cursor = database.rawQuery(
					sql, null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					String rawId = cursor.getString(1);
					// An id such as "bannerContent_42_en" gives banner id "42" and language "en";
					// "bannerContent_42" gives a general banner with no language.
					String[] splittedRawIdParts = rawId.split("_");
					String bannerId = splittedRawIdParts[1];

					if (adsBlackSet.contains(bannerId)) {
						continue;
					}

					String language = null;

					String jsonDoc = cursor.getString(3);

					AdsBannerContentDoc bannerContentDoc = gson.fromJson(
							jsonDoc, AdsBannerContentDoc.class);
					boolean includeRecord = false;
					Set<Language> languageSet = bannerContentDoc.languages.include;
					// The lowercased preference must match a Language constant name, otherwise
					// valueOf throws and the method returns an empty list.
					if (languageSet.contains(Language.valueOf(languageString))) {
						includeRecord = true;
					} else if (languageSet.isEmpty()
							&& !bannerContentDoc.languages.exclude
									.contains(Language.valueOf(languageString))) {
						includeRecord = true;
					}
					if (includeRecord) {

						if (splittedRawIdParts.length == 3) {
							language = splittedRawIdParts[2];
						}
						AdsBannerContentDocWrapper docWrapper = new AdsBannerContentDocWrapper(
								bannerContentDoc, bannerId, language);
						if (language == null) {
							generalAds.put(bannerId, docWrapper);
						} else if (languageString.equals(language)) {
							localAds.put(bannerId, docWrapper);
						}
					}

				} while (cursor.moveToNext());
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// Nulling the cursor keeps the finally block from closing it a second time.
			cursor = null;

			// With local {42} and general {42, 7}, the result holds local 42 and general 7.
			if (localAds.size() > 0) {
				if (generalAds.size() > 0) {
					Set<String> ids = localAds.keySet();
					result = new HashMap<String, AdsBannerContentDocWrapper>();
					result.putAll(localAds);
					Set<String> generalAdsIds = generalAds.keySet();
					for (String id : generalAdsIds) {
						if (!ids.contains(id)) {
							result.put(id, generalAds.get(id));
						}
					}

				} else {
					result = localAds;
				}
			} else {
				result = generalAds;
			}
			// Reached only when every row was processed; an exception before this leaves the
			// returned list empty.
			adBanners = AdBannerBuilder.buildAdBanners(result);
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return adBanners;
	}

	public void setAdsBlackSet(Set<String> adsBlackSet) {

		this.adsBlackSet = adsBlackSet;
	}
}
