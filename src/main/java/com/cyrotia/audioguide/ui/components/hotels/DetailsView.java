/*
 * Shows a place's contact details: address, email, web site, phone numbers and up to five social
 * network entries. The constructor inflates the layout and looks up one row layout and its views
 * per item. setInfo fills each row from a Contact and makes the row visible only when its value is
 * present, and it shows the title when any row is shown. It then calls applyAccessState, which
 * checks AppState.isMobileDataConnected and switches between the interactive text views and their
 * plain "Disabled" copies, also dimming the icons. setInfo only ever sets rows and the title to
 * VISIBLE, never GONE, so a second call with less data leaves rows from the first call showing.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Phone;

import java.util.Map;

import app.filter.LinkClickSpan;
import app.settings.AppState;

/**
 * Class to view hotel details - address, contacts
 *
 */
public class DetailsView extends LinearLayout {

    public TextView titleText;
    
    public TextView addressText;
    public LinearLayout addressLayout;

    public TextView mailText;
    public LinearLayout mailLayout;
    public ImageView mailImage;
    
    public TextView siteText;
    public ImageView siteImage;
    public LinearLayout siteLayout;
    
    public TextView phoneText;
    public LinearLayout phoneLayout;
    
    public TextView facebookText;
    public ImageView facebookImage;
    public LinearLayout facebookLayout;
    
    public TextView twitterText;
    public ImageView twitterImage;
    public LinearLayout twitterLayout;
    
    public TextView vkText;
    public ImageView vkImage;
    public LinearLayout vkLayout;
    
    public TextView instagramText;
    public ImageView instagramImage;
    public LinearLayout instagramLayout;

    public TextView okText;
    public ImageView okImage;
    public LinearLayout okLayout;

    /**
     * Each of these holds a plain copy of the matching row's value and is shown instead of the
     * active text view when applyAccessState finds no mobile data connection; address and phone
     * have no such pair.
     */
    public TextView mailDisabledText;
    public TextView siteDisabledText;
    public TextView facebookDisabledText;
    public TextView twitterDisabledText;
    public TextView vkDisabledText;
    public TextView instagramDisabledText;
    public TextView okDisabledText;

    public DetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_details_view, this);
        
        
        // In layout-editor preview the method returns after inflating, so every field stays null
        // there.
        if (isInEditMode()) {
            return;
        }
        titleText = (TextView) findViewById(R.id.detailTitle);
        addressText = (TextView) findViewById(R.id.detailAddress);
        addressLayout = (LinearLayout) findViewById(R.id.detailAddressLayout);
        
        mailText = (TextView) findViewById(R.id.detailMail);
        mailDisabledText = (TextView) findViewById(R.id.detailMailDisabled);
        mailLayout = (LinearLayout) findViewById(R.id.detailMailLayout);
        mailImage = (ImageView) findViewById(R.id.detailMailImage);

        siteText = (TextView) findViewById(R.id.detailSite);
        siteDisabledText = (TextView) findViewById(R.id.detailSiteDisabled);
        siteImage = (ImageView) findViewById(R.id.detailSiteImage);
        siteLayout = (LinearLayout) findViewById(R.id.detailSiteLayout);

        phoneText = (TextView) findViewById(R.id.detailPhone);
        phoneLayout = (LinearLayout) findViewById(R.id.detailPhoneLayout);

        facebookText = (TextView) findViewById(R.id.detailFacebook);
        facebookDisabledText = ((TextView) findViewById(R.id.detailFacebookDisabled));
        facebookImage = (ImageView) findViewById(R.id.detailFacebookImage);
        facebookLayout = (LinearLayout) findViewById(R.id.detailFacebookLayout);

        twitterText = (TextView) findViewById(R.id.detailTwitter);
        twitterDisabledText = ((TextView) findViewById(R.id.detailTwitterDisabled));
        twitterImage = (ImageView) findViewById(R.id.detailTwitterImage);
        twitterLayout = (LinearLayout) findViewById(R.id.detailTwitterLayout);

        vkText = (TextView) findViewById(R.id.detailVkontakte);
        vkDisabledText = ((TextView) findViewById(R.id.detailVkontakteDisabled));
        vkImage = (ImageView) findViewById(R.id.detailVkontakteImage);
        vkLayout = (LinearLayout) findViewById(R.id.detailVkontakteLayout);

        instagramText = (TextView) findViewById(R.id.detailInstagram);
        instagramDisabledText = ((TextView) findViewById(R.id.detailInstagramDisabled));
        instagramImage = (ImageView) findViewById(R.id.detailInstagramImage);
        instagramLayout = (LinearLayout) findViewById(R.id.detailInstagramLayout);

        okText = (TextView) findViewById(R.id.detailOk);
        okDisabledText = ((TextView) findViewById(R.id.detailOkDisabled));
        okImage = (ImageView) findViewById(R.id.detailOkImage);
        okLayout = (LinearLayout) findViewById(R.id.detailOkLayout);

        // Address and phone are made selectable, focusable and long-clickable so the user can
        // select their text; applyAccessState never hides these two.
        addressText.setTextIsSelectable(true);
        addressText.setFocusable(true);
        addressText.setLongClickable(true);

        phoneText.setTextIsSelectable(true);
        phoneText.setFocusable(true);
        phoneText.setLongClickable(true);
    }
    
    /**
     * A null contact returns at once and leaves every row as it was.
     */
    public void setInfo(Contact contact) {
        if (contact == null) {
            return;
        }

        // Each number gets a trailing space, so two phones "A" and "B" give "A B "; the trim
        // before display removes the last space. Iterating requires getPhones() to return a
        // non-null collection.
        String phones = "";
        for(Phone p : contact.getPhones()) {
            phones += p.getNumber() + " ";
        }

        // Each address part is trimmed, and a null or blank part becomes "", so the assembly below
        // never writes a missing part as text.
        String street = (contact.getStreet() != null && !contact.getStreet().trim().isEmpty()) ? contact.getStreet().trim() : "";
        String postCode = (contact.getPostCode() != null && !contact.getPostCode().trim().isEmpty()) ? contact.getPostCode().trim() : "";
        String city = (contact.getCity() != null && !contact.getCity().trim().isEmpty()) ? contact.getCity().trim() : "";

        String email = contact.getEmail();
        String web = contact.getWeb();
        String address = "";

        // Separators are added only between parts that are present: street S, post code P and city
        // C give "S, P C"; S and C give "S, C"; P alone gives "P"; all three empty give "", which
        // keeps the address row hidden.
        if (!street.isEmpty()) {
            address += street;
            if (!postCode.isEmpty() || !city.isEmpty()) {
                address += ", ";
            }
        }
        if (!postCode.isEmpty()) {
            address += postCode;
            if (!city.isEmpty()) {
                address += " ";
            }
        }
        if (!city.isEmpty()) {
            address += city;
        }
        
        Map<String, String> socialNetWorks = contact.getSocialNetworks();

        boolean visible = false;
        // A row is shown only for a value that is not blank after trimming and is not the literal
        // text "null" in any letter case.
        if (address != null && !address.trim().isEmpty() && !address.trim().equalsIgnoreCase("null")) {
            visible = true;
            addressText.setText(address.trim());
            addressLayout.setVisibility(VISIBLE);
        }
        if (email != null && !email.trim().isEmpty() && !email.trim().equalsIgnoreCase("null")) {
            visible = true;
            mailText.setText(email.trim());
            mailDisabledText.setText(email);
            mailLayout.setVisibility(VISIBLE);
        }
        if (web != null && !web.trim().isEmpty() && !web.trim().equalsIgnoreCase("null")) {
            visible = true;

            // The span covers the whole trimmed site text and hands LinkClickSpan this view and
            // the untrimmed web value; without LinkMovementMethod, touches on the span would not
            // reach its click handler.
            SpannableString link = new SpannableString(web.trim());
            link.setSpan(new LinkClickSpan(this, web), 0, link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            siteText.setText(link, TextView.BufferType.SPANNABLE);
            siteDisabledText.setText(web.trim());
            siteText.setMovementMethod(LinkMovementMethod.getInstance());
            siteText.setLinksClickable(true);
            siteText.setTextColor(Color.WHITE);
            siteLayout.setVisibility(VISIBLE);
        }
        // Here phones is never null; an empty phone list yields "" and the phone row stays hidden.
        if (phones != null && !phones.trim().isEmpty() && !phones.trim().equalsIgnoreCase("null")) {
            visible = true;
            phoneText.setText(phones.trim());
            phoneLayout.setVisibility(VISIBLE);
        }

        if(socialNetWorks != null && !socialNetWorks.isEmpty()) {
            // any non-empty social network map makes the title visible
            visible = true;
            // Only these five keys get a row, and a key that is present shows its row even if its
            // value is null; any other key still makes the title visible but shows no row.
            if(socialNetWorks.containsKey("facebook")) {
                facebookText.setText(socialNetWorks.get("facebook"));
                facebookDisabledText.setText(socialNetWorks.get("facebook"));
                facebookLayout.setVisibility(VISIBLE);
            }
            if(socialNetWorks.containsKey("twitter")) {
                twitterText.setText(socialNetWorks.get("twitter"));
                twitterDisabledText.setText(socialNetWorks.get("twitter"));
                twitterLayout.setVisibility(VISIBLE);
            }
            if(socialNetWorks.containsKey("vk")) {
                vkText.setText(socialNetWorks.get("vk"));
                vkDisabledText.setText(socialNetWorks.get("vk"));
                vkLayout.setVisibility(VISIBLE);
            }
            if(socialNetWorks.containsKey("instagram")) {
                instagramText.setText(socialNetWorks.get("instagram"));
                instagramDisabledText.setText(socialNetWorks.get("instagram"));
                instagramLayout.setVisibility(VISIBLE);
            }
            if(socialNetWorks.containsKey("ok")) {
                okText.setText(socialNetWorks.get("ok"));
                okDisabledText.setText(socialNetWorks.get("ok"));
                okLayout.setVisibility(VISIBLE);
            }
        }

        // The title is shown when at least one row was made visible above.
        if (visible) {
            titleText.setVisibility(VISIBLE);
        }
        // This runs last so that the freshly filled rows show the active or disabled variant that
        // matches the current connection state.
        applyAccessState();
        
    }

    /**
     * Without mobile data, the icons drop to 0.2 alpha, the active text views go GONE and their
     * plain copies become VISIBLE; with mobile data, everything is reversed and alpha returns to
     * 1. Only views inside the rows are touched, so a row that setInfo left hidden stays hidden
     * either way.
     */
    public void applyAccessState() {
        if (!AppState.isMobileDataConnected()) {
            mailImage.setAlpha(0.2f);
            siteImage.setAlpha(0.2f);
            siteImage.setAlpha(0.2f);
            facebookImage.setAlpha(0.2f);
            twitterImage.setAlpha(0.2f);
            vkImage.setAlpha(0.2f);
            instagramImage.setAlpha(0.2f);
            okImage.setAlpha(0.2f);
            mailText.setVisibility(GONE);
            siteText.setVisibility(GONE);
            twitterText.setVisibility(GONE);
            facebookText.setVisibility(GONE);
            vkText.setVisibility(GONE);
            instagramText.setVisibility(GONE);
            okText.setVisibility(GONE);
            mailDisabledText.setVisibility(VISIBLE);
            siteDisabledText.setVisibility(VISIBLE);
            twitterDisabledText.setVisibility(VISIBLE);
            facebookDisabledText.setVisibility(VISIBLE);
            vkDisabledText.setVisibility(VISIBLE);
            instagramDisabledText.setVisibility(VISIBLE);
            okDisabledText.setVisibility(VISIBLE);
        } else {
            mailImage.setAlpha(1f);
            siteImage.setAlpha(1f);
            facebookImage.setAlpha(1f);
            twitterImage.setAlpha(1f);
            vkImage.setAlpha(1f);
            instagramImage.setAlpha(1f);
            okImage.setAlpha(1f);
            mailText.setVisibility(VISIBLE);
            siteText.setVisibility(VISIBLE);
            twitterText.setVisibility(VISIBLE);
            facebookText.setVisibility(VISIBLE);
            vkText.setVisibility(VISIBLE);
            instagramText.setVisibility(VISIBLE);
            okText.setVisibility(VISIBLE);
            mailDisabledText.setVisibility(GONE);
            siteDisabledText.setVisibility(GONE);
            twitterDisabledText.setVisibility(GONE);
            facebookDisabledText.setVisibility(GONE);
            vkDisabledText.setVisibility(GONE);
            instagramDisabledText.setVisibility(GONE);
            okDisabledText.setVisibility(GONE);
        }
        
    }
}
