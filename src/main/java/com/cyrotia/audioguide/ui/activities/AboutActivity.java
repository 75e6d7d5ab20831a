/*
 * About screen that sets up a toolbar titled with destination-specific strings, shows localized
 * logo and footer images, and turns two text views into links. The email link opens a send intent
 * addressed to the displayed address, or shows a dialog when no app can handle it. The terms link
 * opens BrowserActivity.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.providers.DestinationDependingObjectsProvider;
import com.cyrotia.audioguide.nuremberg.R;

import java.util.Objects;

import dialogs.AlertDialogBuilder;

public class AboutActivity extends AGActionBarActivity {

    public TextView emailView;
    public TextView termsView;
    public ImageView logoView;
    public ImageView bottomView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);

        // The toolbar from the layout becomes the action bar, so setContentView must run first.
        // The home button is shown as a back arrow without the app icon.
        setSupportActionBar((Toolbar)this.findViewById(R.id.app_actionbar));
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_route_btn_back_black);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().setTitle(DestinationDependingObjectsProvider.getStringByName("app_name_splash_first"));
        this.getSupportActionBar().setSubtitle(DestinationDependingObjectsProvider.getStringByName("app_name_splash_second"));

        logoView = this.findViewById(R.id.bg_logo);
        bottomView = this.findViewById(R.id.bg_bottom);
        // Images are looked up by file name through ResourceProvider, so the logo and footer can
        // vary with localization.
        Drawable logoDrawable = ResourceProvider.getDrawableLocalizedResourceByName("bg_about_logo.png");
        Drawable bottomDrawable = ResourceProvider.getDrawableLocalizedResourceByName("bg_about_bottom.png");
        logoView.setImageDrawable(logoDrawable);
        bottomView.setImageDrawable(bottomDrawable);

        emailView = this.findViewById(R.id.email_address);
        // OR-ing with the current flags keeps existing paint flags and adds the underline. The
        // terms view below replaces all of its flags with underline alone.
        emailView.setPaintFlags(emailView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
                sendEmailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendEmailIntent.setType("vnd.android.cursor.item/email");
                // The recipient is the address text shown in the view itself.
                sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                        (String)emailView.getText()
                });
                // Checks that some app can handle the intent before starting it. Without this
                // check, startActivity would throw ActivityNotFoundException.
                if (sendEmailIntent.resolveActivity((AboutActivity.this.getPackageManager())) != null) {
                    startActivity(sendEmailIntent);
                }
                else {
                    // The dialog has a single OK button with no listener, so it just closes.
                    AlertDialogBuilder.Holder.AlertDialogFactory.createDialogFromThreeResIds(v.getContext(), R.string.no_email_app_title, R.string.no_email_app_text, R.string.dialog_ok, null).show();
                }
            }
        });

        termsView = this.findViewById(R.id.terms);
        termsView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = AboutActivity.this;
                Objects.requireNonNull(activity);
                // Opens BrowserActivity with no extras.
                activity.startActivity(new Intent(activity, BrowserActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
