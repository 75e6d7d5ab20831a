/*
 * Screen for entering or editing a visitor's name, surname and phone. onCreate reads an optional
 * title, node id and visitor id from the intent extras, fills the fields from the stored visitor
 * when FootprintHelper finds one, and connects the save card and the phone field's Done action to
 * saveVisitor. saveVisitor requires all three fields to be non-empty; if they are, it writes them
 * to a looked-up or new Visitor through FootprintHelper.updateVisitor. On success the screen
 * closes through onBackPressed.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.ui.handlers.IconProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.model.Visitor;

public class VisitorEditActivity extends AGActionBarActivity implements IconProvider {

	public String activityTitle = null;
	public String visitorId = null;
	public TextInputEditText nameInput = null;
	public TextInputEditText surnameInput = null;
	public TextInputEditText phoneInput = null;
	public CardView saveCard = null;
	
	public Visitor visitor = null;

	/**
	 * Returns true only after a write; on false nothing is stored, each empty field shows an
	 * error, and a toast explains what is missing.
	 */
	public static boolean saveVisitor(VisitorEditActivity a)
	{
		boolean validationOk = true;
		final String phoneText = a.phoneInput.getText().toString();
		final String surnameText = a.surnameInput.getText().toString();
		final String nameText = a.nameInput.getText().toString();
		// Fields are checked in the order phone, surname, name, and each empty one requests focus,
		// so when several are empty focus ends on the last one checked; for example, an empty name
		// and phone leave focus on the name.
		if (phoneText.isEmpty())
		{
			validationOk = false;
			a.phoneInput.setError(a.getString(R.string.empty_telephone_tip));
			a.phoneInput.requestFocusFromTouch();
		}
		if (surnameText.isEmpty())
		{
			validationOk = false;
			a.surnameInput.setError(a.getString(R.string.empty_surname_tip));
			a.surnameInput.requestFocusFromTouch();
		}
		if (nameText.isEmpty())
		{
			validationOk = false;
			a.nameInput.setError(a.getString(R.string.empty_name_tip));
			a.nameInput.requestFocusFromTouch();
		}
		if (!validationOk)
		{
			showToast(a.getString(R.string.visitor_edit_tip));
		}
		else
		{
			// Looked up again at save time; when the lookup returns null, a fresh Visitor is
			// created and then stored.
			a.visitor = FootprintHelper.getVisitor(a.visitorId);
			if (a.visitor == null)
			{
				a.visitor = new Visitor();				
			}
			a.visitor.setName(a.nameInput.getText().toString());
			a.visitor.setSurname(a.surnameInput.getText().toString());
			a.visitor.setPhone(a.phoneInput.getText().toString());
			FootprintHelper.updateVisitor(a.visitor);
		}
		
		return validationOk;
	}

	@Override
	public Drawable getIcon() {
		// The background drawable is loaded only when the inherited showBackground flag is set; an
		// OutOfMemoryError while loading falls back to no icon.
		if (showBackground)
		{
			try{
				Resources r = getResources();
				return r.getDrawable(R.drawable.journal_background);
			} catch (OutOfMemoryError e) {}
		}
		return null;
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the back animation replaces the default transition of
		// the finishing activity.
		overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		toolbarEnabled = false;
		toolbarEnabled = false;

        setContentView(R.layout.visitor_edit_activity);
		
		displayMetrics = getResources().getDisplayMetrics();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
			activityTitle = extras.getString("activityTitle");
			nodeId = extras.getString("nodeId");
			visitorId = extras.getString("visitorId");
        }
        
        nameInput = findViewById(R.id.name);
        surnameInput = findViewById(R.id.surname);
        phoneInput = findViewById(R.id.telephone);

        // apply input masks
        phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		saveCard = findViewById(R.id.saveVisitor);
		
		String title = activityTitle;
		if (title == null) {
			title = getResources().getString(R.string.edit_visitor);
		}
		setupToolbar(title);
		
		// Loaded here only to prefill the fields; saveVisitor fetches the visitor again before
		// writing.
		visitor = FootprintHelper.getVisitor(visitorId);
		
		if (visitor != null)
		{
			nameInput.setText(visitor.getName());
			surnameInput.setText(visitor.getSurname());
			phoneInput.setText(visitor.getPhone());
		}

		saveCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				boolean saved = saveVisitor(VisitorEditActivity.this);
				if (saved)
				{
					onBackPressed();
				}
			}
		});

		phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Only the Done action saves, and it is consumed even when validation fails; other
				// actions return false and get default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					boolean saved = saveVisitor(VisitorEditActivity.this);
					if (saved)
					{
						onBackPressed();
					}
					return true;
				}
				return false;	
			}
		});

	}
}
