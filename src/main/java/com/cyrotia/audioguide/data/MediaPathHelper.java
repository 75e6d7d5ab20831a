/*
 * Resolves a media URL by its file name against five URL maps in the app container. The maps are
 * checked in the order city, hotel, city language, hotel language and city ads, and the first one
 * holding the name wins. A hit gives a remote path (base plus file name) and a local folder name.
 * If the file exists in that folder under the storage path, the local path is returned instead,
 * and with no container or no match the result is null.
 */
package com.cyrotia.audioguide.data;

import com.cyrotia.audioguide.json.AppDataContainer;

import java.io.File;

import app.prefs.AppPreferences;
import app.settings.AppState;

/**
 * Retrieves full path to media file from the container's media URLs;
 * a locally stored copy is preferred if it exists.
 */
public class MediaPathHelper {
	public static String getFullImagePath(String url){
		// Takes the text after the last separator, so "a/b/pic.jpg" gives "pic.jpg". With no
		// separator, lastIndexOf gives -1 and the whole url becomes the name.
		String fileName = url.substring(url.lastIndexOf(File.separator)+1, url.length());
		AppDataContainer c = AppData.getInstance().getContainer();

		String prefix = AppPreferences.instance.getDestinationIdOrEmpty();
		String cLang = AppPreferences.instance.getDestinationLanguage();
		String hotelId = AppPreferences.instance.getHotelId();
		String hotelLang = AppPreferences.instance.getHotelLanguage();

		String fPath = null;
		String mediaFolder = null;

		if (c != null) {
			if (c.cityMediaUrls != null && c.cityMediaUrls.containsKey(fileName)) {
				fPath = c.cityMediaUrls.get(fileName) + fileName;
				mediaFolder = "city_" + prefix;
			}
			if (fPath == null && c.hotelMediaUrls!= null && c.hotelMediaUrls.containsKey(fileName)) {
				fPath = c.hotelMediaUrls.get(fileName) + fileName;
				mediaFolder = "hotel_" + hotelId;
			}
			if (fPath == null && c.cityLangMediaUrls!= null && c.cityLangMediaUrls.containsKey(fileName)) {
				fPath = c.cityLangMediaUrls.get(fileName) + fileName;
				mediaFolder = "city_" +prefix+ "_" +cLang;
			}
			if (fPath == null && c.hotelLangMediaUrls!= null && c.hotelLangMediaUrls.containsKey(fileName)) {
				fPath = c.hotelLangMediaUrls.get(fileName) + fileName;
				mediaFolder = "hotel_" +hotelId+ "_" +hotelLang;
			}
			if (fPath == null && c.cityadsMediaUrls!= null && c.cityadsMediaUrls.containsKey(fileName)) {
				fPath = c.cityadsMediaUrls.get(fileName) + fileName;
				mediaFolder = "cityads_" + prefix;
			}

		}

		if (fPath!=null) {
			// For example, a city hit for "pic.jpg" checks <storage>/city_<destination
			// id>/pic.jpg.
			String checkFile = AppState.getStoragePath()+ File.separator+ mediaFolder+File.separator+fileName;
			
			if (new File(checkFile).exists()) {
				fPath = checkFile;
			}
		}	
		return fPath;
	}
}
