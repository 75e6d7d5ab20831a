/*
 * Displays a list of coupons in a compound view: it inflates a container, a title and a one-column
 * RecyclerView, and backs that list with PoiGridAdapter3 over the shared `coupons` list. The
 * constructor wires an adapter to the list while it is still empty. A later call to setCoupons
 * refills that same list with AdsAction items wrapped in ActionWrapper, attaches a new adapter and
 * layout manager, and makes the container visible.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.json.ActionWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.model.ads.AdsAction;

import app.guide.ui.PoiGridAdapter3;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to view coupons
 *
 */
public class CouponView extends LinearLayout {

    public LinearLayout couponLayout;
    public RecyclerView couponGridView;
    public GridLayoutManager gridLayoutManager;
    
    /**
     * This one list instance is handed to every adapter; setCoupons clears it and refills it in
     * place rather than replacing it.
     */
    public List<ActionWrapper> coupons = new ArrayList<>();

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_coupon_view, this);
        
        // In layout-editor preview the method returns right after inflating, so the lookups and
        // the Activity cast below never run and the fields stay null.
        if (isInEditMode()) {
            return;
        }
        
        couponLayout = (LinearLayout) findViewById(R.id.couponLayout);
        TextView couponTitle = (TextView) findViewById(R.id.couponTitle);
        couponGridView = (RecyclerView) findViewById(R.id.couponGridView);
        gridLayoutManager = new GridLayoutManager(getContext(), 1);

        // The context is cast to Activity, so this view must be inflated from an Activity context
        // or construction throws ClassCastException.
        PoiGridAdapter3 adapter = new PoiGridAdapter3((Activity) getContext(), coupons, R.layout.labeled_image_wide_item);
        couponGridView.setAdapter(adapter);
        couponGridView.setLayoutManager(gridLayoutManager);
        
    }
    
    public void setCoupons(List<AdsAction> coupons) {
        // A null or empty argument leaves the previous coupons, the adapter and the container's
        // visibility untouched.
        if (coupons == null || coupons.isEmpty()) {
            return;
        }
        this.coupons.clear();
        for(AdsAction c : coupons) {
            this.coupons.add(new ActionWrapper(c));
        }
        couponGridView = (RecyclerView) findViewById(R.id.couponGridView);
        gridLayoutManager = new GridLayoutManager(getContext(), 1);

        PoiGridAdapter3 adapter = new PoiGridAdapter3((Activity) getContext(), this.coupons, R.layout.labeled_image_wide_item);
        couponGridView.setAdapter(adapter);
        couponGridView.setLayoutManager(gridLayoutManager);
        
        // The container is shown only here, after at least one coupon has been added.
        couponLayout.setVisibility(VISIBLE);
    }
}
