/*
 * Shows a partner button when a contact's social network map holds both "mgc" and "mgc_title". The
 * button shows the title. When mobile data is connected, a click opens HotelInfoStartPageActivity
 * with the parsed "mgc" link as its data. It is dimmed while offline.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import java.util.Map;

import app.settings.AppState;

import app.media.GeneralUtils;

public class LoadPartnerButtonView extends LinearLayout {
    public TextView buttonText;
    public LinearLayout buttonLayout;
    public Context context;

    /**
     * A null contact returns early, leaving the view and its alpha as they were.
     */
    public void setInfo(Contact contact) {
        if(contact == null)
            return;

        final Map contacts = contact.getSocialNetworks();
        if (contacts!=null) {
            if( contacts.get("mgc") != null &&
                    contacts.get("mgc_title") != null ) {

                // The view is made visible only when both keys are present; otherwise its
                // visibility from the layout is kept.
                this.setVisibility(VISIBLE);
                this.buttonText.setText(""+(String) contacts.get("mgc_title"));
                this.buttonLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The connection is checked at click time; without mobile data the click
                        // does nothing.
                        if (AppState.isMobileDataConnected()) {
                            buttonLayout.startAnimation(AGActionBarActivity.clickAnimation);
                            try {
                                Intent intent =
                                        new Intent(context, HotelInfoStartPageActivity.class);
                                intent.setData(GeneralUtils.parseUri((String) contacts.get("mgc")));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(context, context.getString(R.string.invalid_link), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }
        // The alpha reflects connectivity at the moment setInfo runs and is not updated later.
        this.buttonLayout.setAlpha(AppState.isMobileDataConnected() ? 1f : 0.5f);
    }

    public LoadPartnerButtonView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_load_partner_view, this);

        // In the layout editor preview the fields stay null.
        if (this.isInEditMode())
            return;


        this.buttonText = (TextView) this.findViewById(R.id.buttonText);
        this.buttonLayout = (LinearLayout) this.findViewById(R.id.buttonLayout);
    }

}
