/*
 * Opens the address typed into the url field in a web screen reached through
 * openActivity(".WebActivity2", ...), passing the same text as its title along with flags that
 * hide the toolbar and turn off zoom. goToUrl takes a View, as a layout click handler does, and
 * needs onCreate to have bound mUrlInput first.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyrotia.audioguide.nuremberg.R;

import java.util.HashMap;

public class GoToUrlActivity extends AGActionBarActivity {
    public EditText mUrlInput;

    public void goToUrl(View view) {
        HashMap<String, Object> data = new HashMap<>();
        if (mUrlInput != null && mUrlInput.getText() != null) {
            data.put("key_url", mUrlInput.getText().toString());
        }
        data.put("title", mUrlInput.getText().toString());
        data.put("hideToolbar", "true");
        data.put("key_no_zoom", true);
        data.put("key_hide_toolbar", true);
        openActivity(".WebActivity2", data);
        overridePendingTransition(0, R.anim.alpha_disappear);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_to_url);

        mUrlInput = findViewById(R.id.url);
    }
}
