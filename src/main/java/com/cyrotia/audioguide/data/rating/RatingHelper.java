/*
 * Stores integer ratings per match id as strings in a JSON map kept in AppPreferences under the
 * "ratings" key.
 */
package com.cyrotia.audioguide.data.rating;

import app.prefs.AppPreferences;

import java.util.HashMap;
import java.util.Map;

public class RatingHelper {
    public static final String TAG = "RatingHelper";
    public static final String RATINGS_KEY = "ratings";


    public static int getRating(String matchId) {
        Map<String, String> ratings = AppPreferences.instance.getJsonMap(RATINGS_KEY);
        // A missing, empty or non-numeric value gives -1; for example "4" gives 4 and "abc" gives
        // -1.
        String rating = ratings.get(matchId);
        if (rating == null || rating.isEmpty()) {
            return -1;
        } else {
            try {
                return Integer.parseInt(rating);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    public static void setRating(String matchId, int rating) {
        Map<String, String> ratings = AppPreferences.instance.getJsonMap(RATINGS_KEY);
        // Replaces any earlier rating for the same id, then writes the whole map back.
        ratings.put(matchId,rating+"");
        AppPreferences.instance.putJsonMap(ratings,RATINGS_KEY);
    }
}
