/*
 * Works out which ad actions the current user can still receive. It loads every stored UserCoupon
 * from the object table and collects the action ids held by the current user's coupons. It then
 * returns the actions of all loaded ads whose ids are not in that set. getAvailableActionsFor
 * narrows this result to one banner's actions. The class also offers a shared random-string helper
 * and a singleton created on first use.
 */
package ads;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.misc.UserCoupon;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import app.database.ObjectDbHelper;

public class AdsActionProvider {
    public static final SecureRandom random = new SecureRandom();

    /**
     * Draws each character independently from a 35-character alphabet; a length of 0 yields an
     * empty string.
     */
    public static String randomString(int length) {
        final String chars = "0123456789abcdefghiklmnopqrstuvwxyz";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static AdsActionProvider instance;

    public static AdsActionProvider getInstance() {
        if (instance == null)
            instance = new AdsActionProvider();
        return instance;
    }

    public List<AdsAction> getAvailableActionsFor(AdBanner adBanner) {
        List<AdsAction> adsActions = new ArrayList<>(adBanner.adsActions);
        List<AdsAction> availables = getAvailableAdsActions();

        // retainAll compares with AdsAction.equals, so the result keeps this banner's actions, in
        // their order and with duplicates, that also appear in the available list.
        adsActions.retainAll(availables);

        return adsActions;
    }

    public List<AdsAction> getAvailableAdsActions() {
        List<AdsAction> adsActions = new ArrayList<>();

        // all stored coupons, deserialized from the object table
        SQLiteOpenHelper openHelper = ObjectDbHelper.instance;
        Log.d("SQLI", "getObjects(UserCoupon");
        Cursor cursor = openHelper.getReadableDatabase()
                .rawQuery("SELECT * FROM objwatch where type=?", new String[]{"UserCoupon"});
        List<UserCoupon> userCoupons;
        if (cursor == null) {
            userCoupons = null;
        } else {
            userCoupons = new ArrayList<>();
            // The Gson instance is borrowed from ObjectDbHelper and handed back after the cursor
            // is closed.
            Gson gson = ObjectDbHelper.acquireGson();
            try {
                while (cursor.moveToNext()) {
                    // Each row's "data" column holds one coupon as JSON; getColumnIndexOrThrow
                    // throws if that column is absent.
                    userCoupons.add(gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("data")), UserCoupon.class));
                }
            } finally {
                cursor.close();
            }
            ObjectDbHelper.releaseGson(gson);
        }

        // list connected to this user
        List<String> alreadyReceivedActionIds = new ArrayList<>();
        for (UserCoupon userCoupon : userCoupons) {
            if (userCoupon.getUserId().equals(HotelInfoPreferences.getUserId())) {
                alreadyReceivedActionIds.add(userCoupon.getAdsActionId());
            }
        }

        for (AdBanner adBanner : AdvertisementManager.getInstance().ads) {
            for (AdsAction adsAction : adBanner.adsActions) {

                // An action counts as available only when none of this user's coupons refers to
                // its id; an action listed in several ads is added once per ad.
                if (!alreadyReceivedActionIds.contains(adsAction.getId())) {
                    adsActions.add(adsAction);
                }
            }
        }
        return adsActions;
    }
}
