/*
 * Pages through a fixed list of prebuilt views, adding each to the ViewPager on demand and
 * removing it when the pager discards it.
 */
package app.slideshow;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    public List<View> views = null;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }
    /**
     * Removal lets the same view be added again later, since a view that already has a parent
     * cannot be added to another.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view = views.get(position);
        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

}
