/*
 * Edits either the title of a POI or a personal note attached to it, with notes stored through
 * UserDb. The constructor inflates the layout and, when hosted in the chat activity, changes
 * padding and button sizes. The first tick button hands the panel to LightPanelClickListener, and
 * the second saves the note text and then calls the host activity's cancel. bind fills the fields
 * for one POI and sets resourceId and textCleared, which the note save reads, so bind should run
 * before either button is pressed.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.TextResource;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;

import app.guide.PoiItem;

import listeners.LightPanelClickListener;

public class EditPanelLight extends LinearLayout {
    /**
     * When passed as the mode argument of bind, this value selects title editing; any other value
     * selects note editing.
     */
    public static final int DEFAULT_MODE = 0;

    public final LinearLayout titlePanel;
    public final LinearLayout notePanel;
    public final EditText titleEditText;
    public final TextView titleTextView;
    public final EditText noteEditText;
    public int mode;
    public String resourceId;
    /**
     * Set by bind when the field it filled started out empty, so a note that is still blank at
     * save time is not written.
     */
    public boolean textCleared;

    public EditPanelLight(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_panel_light, this);

        // initialize layout elements
        titlePanel = this.findViewById(R.id.titlePanel);
        notePanel = this.findViewById(R.id.notePanel);
        titleEditText = this.findViewById(R.id.titleText);
        titleTextView = this.findViewById(R.id.titleText2);
        noteEditText = this.findViewById(R.id.noteEditText);
        ImageView menuSubmit = this.findViewById(R.id.menuTick);

        // if panel is shown in chat context, adjust layout
        if (context instanceof CustomHolderMessagesActivity) {
            // System resources supply the screen density that converts the dp sizes below to
            // pixels; at density 2.0, 16 becomes 32 px and 42 becomes 84 px, with fractions
            // truncated by the int cast.
            Resources res = Resources.getSystem();
            DisplayMetrics metrics = res.getDisplayMetrics();

            // adjust padding for title
            {
                int left = (int) (16 * metrics.density);
                int right = (int) (16 * metrics.density);
                int top = (int) (8 * metrics.density);
                int bottom = (int) (8 * metrics.density);
                titlePanel.setPadding(left, top, right, bottom);
            }

            // adjust padding for cancel button
            {
                int padding = (int) (10 * metrics.density);
                ImageView menuCancel = this.findViewById(R.id.cancelButton);
                int width = (int) (42 * metrics.density);
                // Width and height are set on the existing layout params, which makes the cancel
                // button a square 42 dp on each side.
                menuCancel.getLayoutParams().width = width;
                menuCancel.getLayoutParams().height = width;
                menuCancel.setPadding(padding, padding, padding, padding);
            }

            // adjust padding for submit button
            {
                int padding = (int) (4 * metrics.density);
                int width = (int) (42 * metrics.density);
                menuSubmit.getLayoutParams().width = width;
                menuSubmit.getLayoutParams().height = width;
                menuSubmit.setPadding(padding, padding, padding, padding);
            }
        }

        // add listeners
        menuSubmit.setOnClickListener(new LightPanelClickListener(this, context, 1));
        ((ImageButton) findViewById(R.id.menuTick2)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteEditText != null) {
                    // save note content (depending on activity)
                    if (context instanceof HotelInfoPOIGridActivity) {
                        // The note is written unless the field started empty and is still blank;
                        // with no prior note and "  " typed, nothing is saved, but clearing an
                        // existing note still writes the empty text.
                        if (!textCleared || !noteEditText.getText().toString().trim().isEmpty()) {
                            try {
                                // The note is stored under the current resourceId with "journal"
                                // as the second argument; the comments activity below passes
                                // "comment" instead.
                                UserDb.getInstance(null).insertOrUpdateTextResource(resourceId,
                                        "journal", "", noteEditText.getText().toString(), "note");
                            } catch (Exception e) {
                            }
                        }
                        ((HotelInfoPOIGridActivity) context).cancel(null);
                    } else if (context instanceof HotelInfoPOICommentsGridActivity) {
                        if (!textCleared || !noteEditText.getText().toString().trim().isEmpty()) {
                            try {
                                UserDb.getInstance(null).insertOrUpdateTextResource(resourceId,
                                        "comment", "", noteEditText.getText().toString(), "note");
                            } catch (Exception e) {
                            }
                        }
                        ((HotelInfoPOICommentsGridActivity) context).cancel(null);
                    }

                }
            }
        });

    }

    /**
     * A null POI returns before any state changes, so resourceId, mode and textCleared keep their
     * previous values.
     */
    public void bind(PoiItem visualizeIn, int mode, String resourceId, int editMode) {
        if (visualizeIn == null) {
            return;
        }
        this.resourceId = resourceId;
        // The mode field stores editMode, while the mode argument, which shadows that field inside
        // this method, only decides below which text field is filled.
        this.mode = editMode;
        this.textCleared = false;
        // assign text content to text views
        if (mode == DEFAULT_MODE) {
            String _text = visualizeIn.getTitle();
            if (_text == null || _text.trim().isEmpty()) {
                this.titleEditText.getText().clear();
                this.textCleared = true;
            } else {
                // text non-null and not-empty
                this.titleEditText.setText(_text);
            }
        } else {
            // assign text content for note
            this.titleTextView.setText(visualizeIn.getTitle());
            // If the layout has no note field, the method returns with the title shown and the
            // note left untouched.
            if (this.noteEditText == null) {
                return;
            }
            TextResource note = UserDb.getInstance(null).getTextResourceById(resourceId);
            // Emptiness is judged from the resource's toString, while the field itself is filled
            // from getText1.
            if (note == null || note.toString().trim().isEmpty()) {
                // no note yet: clear the field
                this.noteEditText.getText().clear();
                this.textCleared = true;
            } else {
                // if note is non-null and not empty
                this.noteEditText.setText(note.getText1());
            }
        }
    }

}
