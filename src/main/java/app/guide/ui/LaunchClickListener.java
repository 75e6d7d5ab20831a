/*
 * Hands the stored context and target string to PoiSearch.showInfo on each click, so one listener
 * instance always serves one fixed target.
 */
package app.guide.ui;

import android.content.Context;
import android.view.View;

import search.PoiSearch;

public class LaunchClickListener implements View.OnClickListener {

    public final Context context;
    public final String target;

    public LaunchClickListener(PoiListAdapter.PoiViewHolder holder, Context context, String target) {
        this.context = context;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        PoiSearch.showInfo(this.context, this.target);
    }
}
