/*
 * A CheckBoxPreference that, after normal binding, finds the row's widget with the chatkit
 * checkbox id and sets it to the stored value; rows lacking such a Checkable are left as the
 * parent bound them.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.stfalcon.chatkit.R;

public class StyleableCheckBoxPreference extends CheckBoxPreference {
    public StyleableCheckBoxPreference(Context context) {
        this(context, null);
    }
    public StyleableCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // The id comes from the chatkit R class, so the row layout must use that id.
        View checkbox = view.findViewById(R.id.checkbox);
        // The bound widget shows the stored value: it is ticked when isChecked()
        // is true.
        if (checkbox != null && checkbox instanceof Checkable) {
            ((Checkable) checkbox).setChecked(isChecked());
        }
    }
}
