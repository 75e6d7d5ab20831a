/*
 * Click handler that passes the argument fixed at construction to PoiSearch.search, together with
 * AGActionBarActivity.popupRetriever. It does this whichever view is clicked.
 */
package app.guide.ui;

import android.app.Activity;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import search.PoiSearch;

public class ItemClickListener implements View.OnClickListener
{
    public final ItemsAdapter.ItemHolder holder;
    public final String argument;

    public ItemClickListener(ItemsAdapter.ItemHolder holder, String argument)
    {
        this.holder = holder;
        this.argument = argument;
    }

    @Override
    public void onClick(View v)
    {
        final Activity activity = holder.adapter.activity;

        // Each click on the same listener repeats the same search with the same argument.
        PoiSearch.search(argument, AGActionBarActivity.popupRetriever);
    }
}
