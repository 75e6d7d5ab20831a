/*
 * Shows one route's detail screen. It sets up a toolbar with a back arrow and a title and subtitle
 * that depend on the destination. On first creation it hosts a RouteDetailFragment that receives
 * the "item_id" extra of the launching intent, and the up button leads back to RouteListActivity.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.cyrotia.audioguide.data.providers.DestinationDependingObjectsProvider;
import com.cyrotia.audioguide.nuremberg.R;

import app.ui.handlers.RouteDetailFragment;

public class RouteDetailActivity extends AGActionBarActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation names the route list explicitly, so the list is the target even when
            // this screen was reached another way.
            this.navigateUpTo(new Intent(this, RouteListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail);
        Toolbar actionbarToolbar = findViewById(R.id.app_actionbar);
        setSupportActionBar(actionbarToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_route_btn_back_black);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(DestinationDependingObjectsProvider.getStringByName("app_name_splash_first"));
        getSupportActionBar().setSubtitle(DestinationDependingObjectsProvider.getStringByName("app_name_splash_second"));
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // a new one here would stack a duplicate.
        if (savedInstanceState == null) {
        	Bundle arguments = new Bundle();
            // The id is passed on as the string it arrived as, which is the list position that
            // RouteListFragment reported, for example "2".
            arguments.putString("item_id", getIntent().getStringExtra("item_id"));
        	Fragment fragment = new RouteDetailFragment();
        	fragment.setArguments(arguments);
        	getFragmentManager().beginTransaction().add(R.id.route_detail_container, fragment).commit();
        }
    }
    
}
