/*
 * Menu item click listener that consumes every click and does nothing else.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.MenuItem;

public class MenuClickListener implements MenuItem.OnMenuItemClickListener {
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return true;
    }
}
