/*
 * Handles cancellation of the animated intro dialog by jumping straight to the partner start page.
 * The stored "hidAndCid" preference holds both ids joined by "@@", and it is cleared in every
 * case.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.ui.activities.AnimatedIntroActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;

import app.prefs.AppPreferences;
import logging.Logger2;

public class IntroCancelListener implements DialogInterface.OnCancelListener
{
    public final AnimatedIntroActivity introActivity;

    public IntroCancelListener(AnimatedIntroActivity introActivity)
    {
        this.introActivity = introActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        try
        {
            // The part after "@@" is the destination id and the part before it is the partner id,
            // so "abc@@42" gives cid "abc" and hid "42".
            String hid = AppPreferences.instance.preferences.getString("hidAndCid", null).split("@@")[1];
            String cid = AppPreferences.instance.preferences.getString("hidAndCid", null).split("@@")[0];

            Intent intent = new Intent(AGApplication.appContext, HotelInfoStartPageLoadPartnerActivity.class);
            Bundle b = new Bundle();
            // The start page receives a zero welcome height plus both ids under the keys it reads
            // for web links.
            b.putInt("heightOfWelcomeLL", 0);
            b.putString("destinationIdFromWebLink", hid);
            b.putString("partnerIdFromWebLink", cid);
            intent.putExtras(b);
            introActivity.startActivity(intent);
            introActivity.finish();
            //без анимации
            introActivity.overridePendingTransition(0, 0);
        } catch (Exception | Error ae)
        {
            // A missing preference (null from getString) or a value without "@@" throws here, so
            // the intro stays open and nothing is launched.
            Logger2.error("WebActivity2", "Exception!!!", ae);
        } finally
        {
            // Runs after success or failure, so the stored ids are used at most once; commit()
            // writes synchronously.
            AppPreferences.instance.preferences.edit().putString("hidAndCid", null).commit();
        }
    }
}
