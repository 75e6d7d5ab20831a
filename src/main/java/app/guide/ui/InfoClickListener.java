/*
 * When a grid cell's information label is tapped, shows that cell's image info text through
 * PoiSearch.showInfo; PoiGridAdapter2 builds one of these on each bind.
 */
package app.guide.ui;

import android.content.Context;
import android.view.View;

public class InfoClickListener implements View.OnClickListener {

    private final Context context;
    private final String info;

    public InfoClickListener(PoiGridAdapter2.PoiViewHolder holder, Context context, String info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        search.PoiSearch.showInfo(context, info);
    }
}
