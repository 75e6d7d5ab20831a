/*
 * Immutable latitude/longitude rectangle stored as north, east, south, west edges, with a validity
 * flag fixed at construction. Boxes come from point lists, copies, the model box type or a Parcel.
 * Every box that expand, intersect or union returns goes through the four-argument constructor,
 * which re-checks validity and only logs a warning, never throws, when the edges are inverted or
 * collapsed. Parcel writing and reading use the same edge order.
 */
package com.cyrotia.audioguide.data.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.io.Serializable;
import java.util.ArrayList;

import logging.Logger2;

public final class BoundingBox implements Parcelable, Serializable {

    /**
     * Explicit serial version for Serializable; changing it makes previously serialized boxes
     * unreadable.
     */
    public static final long serialVersionUID = 0x2L;

    private static final String TAG = "BoundingBox";

    /**
     * Starts each edge at its opposite extreme, so the first point replaces all four. For example,
     * points (10,20) and (12,25) give N12 E25 S10 W20. An empty list leaves the inverted extremes,
     * and a single point gives north equal to south, so both cases yield an invalid box and a
     * warning.
     */
    public static BoundingBox fromLatLngs(ArrayList<? extends LatLng> points) {
        double neLatitude = -90, neLongitude = -180, swLatitude = 90, swLongtitude = 180;
        for (final LatLng point : points) {
            final double latitude = point.getLat();
            final double longitude = point.getLng();
            swLatitude = Math.min(swLatitude, latitude);
            swLongtitude = Math.min(swLongtitude, longitude);
            neLatitude = Math.max(neLatitude, latitude);
            neLongitude = Math.max(neLongitude, longitude);
        }
        return new BoundingBox(neLatitude, neLongitude, swLatitude, swLongtitude);
    }

    /**
     * Reads north, east, south, west in the order writeToParcel writes them; changing either order
     * alone swaps edges.
     */
    private static BoundingBox readFromParcel(final Parcel in) {
        final double north = in.readDouble();
        final double east = in.readDouble();
        final double south = in.readDouble();
        final double west = in.readDouble();
        return new BoundingBox(north, east, south, west);
    }

    /**
     * Computed once in the four-argument constructor; the copy constructor copies it instead.
     */
    private final boolean mIsValid;

    private final double mLatNorth; // North

    private final double mLatSouth; // South
    private final double mLonEast; // East
    
    private final double mLonWest; // West

    /**
     * All-zero edges fail the strict checks, so a default box is invalid and logs a warning.
     */
    public BoundingBox() {
        this(0, 0, 0, 0);
    }

    /**
     * Copies the validity flag instead of recomputing it, so no warning is logged here.
     */
    public BoundingBox(final BoundingBox other) {
        mLatNorth = other.getLatNorth();
        mLonEast = other.getLonEast();
        mLatSouth = other.getLatSouth();
        mLonWest = other.getLonWest();
        mIsValid = other.isValid();
    }

    public BoundingBox(final com.cyrotia.mtg.model.mobile.BoundingBox other) {
        this(other.getNorth(), other.getEast(), other.getSouth(), other.getWest());
    }

    public BoundingBox(final double latNorth, final double lonEast, final double latSouth, final double lonWest) {
        mLatNorth = latNorth;
        mLonEast = lonEast;
        mLatSouth = latSouth;
        mLonWest = lonWest;
        // Strict comparisons make a zero-height or zero-width box invalid. A box with west greater
        // than east is also invalid, for example west 170 and east -170.
        mIsValid = lonWest < lonEast && latNorth > latSouth;
        if (!mIsValid) {
            Logger2.warn(TAG, "BoundingBox is not valid!!!");
        }
    }

    /**
     * convenient method for testing if the bounding box contains another one
     *
     * @param bbox the other bounding box
     * @return true if this bounding box contains the other box, false otherwise
     */
    public boolean contains(final BoundingBox bbox) {
        // A null box is never contained.
        boolean result = false;
        if (bbox == null) {
            return false;
        }
        try {
            // Tests all four corners with the strict point test, so a box touching this one's
            // edge, or equal to it, is not contained.
            result = contains(new LatLng(bbox.getLatNorth(), bbox.getLonWest()))
                    && contains(new LatLng(bbox.getLatSouth(), bbox.getLonEast()))
                    && contains(new LatLng(bbox.getLatNorth(), bbox.getLonEast()))
                    && contains(new LatLng(bbox.getLatSouth(), bbox.getLonWest()));
        } catch (final NullPointerException nullPointerException) {
            // just return false
        }
        return result;
    }

    /**
     * Strict inequalities put points on the border outside the box; a null point throws
     * NullPointerException.
     */
    public boolean contains(final LatLng geoPoint) {
        final double lat = geoPoint.getLat();
        final double lon = geoPoint.getLng();
        return lat < mLatNorth && lat > mLatSouth && lon < mLonEast && lon > mLonWest;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        // Delegates to the typed overload below.
        return obj instanceof BoundingBox && equals((BoundingBox) obj);
    }

    public boolean equals(final BoundingBox bbox) {
        if (bbox == null) {
            return false;
        }
        if (bbox == this) {
            return true;
        }
        // Exact double comparison of the four edges; the validity flag is not compared.
        return (mLatNorth == bbox.getLatNorth()) && (mLatSouth == bbox.getLatSouth())
                && (mLonEast == bbox.getLonEast()) && (mLonWest == bbox.getLonWest());
    }

    /**
     * Adds the percentage of each span to both opposite edges. For example, a latitude span of 2
     * with percents 10 moves north up and south down by 0.2 each, so the height grows by 20%.
     * Results are not clamped to ±90/±180, and negative percents shrink the box.
     */
    public BoundingBox expand(final float percents) {
        final double heightExpand = (getLatitudeSpan() * percents) / 100;
        final double widthExpand = (getLongitudeSpan() * percents) / 100;
        return new BoundingBox(mLatNorth + heightExpand, mLonEast + widthExpand, mLatSouth - heightExpand, mLonWest
                - widthExpand);
    }

    public LatLng getCenter() {
        // Plain midpoint of the edges; it does not handle a box that wraps across ±180 longitude.
        return new LatLng((mLatNorth + mLatSouth) / 2, (mLonEast + mLonWest) / 2);
    }

    public double getLatNorth() {
        return mLatNorth;
    }

    public double getLatSouth() {
        return mLatSouth;
    }

    /**
     * Absolute value, so an inverted box still reports a positive span.
     */
    public double getLatitudeSpan() {
        return Math.abs(mLatNorth - mLatSouth);
    }

    public double getLonEast() {
        return mLonEast;
    }

    public double getLonWest() {
        return mLonWest;
    }

    public double getLongitudeSpan() {
        return Math.abs(mLonEast - mLonWest);
    }

    @Override
    public int hashCode() {
        // Shifts the edges into non-negative ranges, weights them by powers of ten and casts the
        // sum to int. West does not enter the sum, so equal boxes always share a code.
        final double scale = 1E6;
        final double prime = (mLonEast + 180) * 1E9
                + ((mLonEast + 180) * scale + ((mLatSouth + 90) * 1E3 + (mLatNorth + 90)));
        return (int)prime;
    }

    public BoundingBox intersect(final double latNorth, final double lonEast, final double latSouth, final double lonWest) {
        // The temporary box logs a warning if these arguments are invalid.
        return intersect(new BoundingBox(latNorth, lonEast, latSouth, lonWest));
    }

    public BoundingBox intersect(final BoundingBox other) {
        // The overlap takes the tighter edge on each side. Disjoint boxes, such as W0–E10 and
        // W20–E30, give left 20 and right 10, so the result is marked invalid.
        final double left = Math.max(mLonWest, other.getLonWest());
        final double right = Math.min(mLonEast, other.getLonEast());
        final double top = Math.min(mLatNorth, other.getLatNorth());
        final double bottom = Math.max(mLatSouth, other.getLatSouth());

        return new BoundingBox(top, right, bottom, left);
    }

    public boolean isValid() {
        return mIsValid;
    }

    @Override
    public String toString() {
        return "N:" + mLatNorth + "; E:" + mLonEast + "; S:" + mLatSouth + "; W:" + mLonWest;
    }

    public BoundingBox union(final double latNorth, final double lonEast, final double latSouth, final double lonWest) {
        // Keeps the larger north and east and the smaller south and west of the two sets of edges.
        return new BoundingBox(mLatNorth < latNorth ? latNorth : mLatNorth, mLonEast < lonEast ? lonEast : mLonEast,
                mLatSouth > latSouth ? latSouth : mLatSouth, mLonWest > lonWest ? lonWest : mLonWest);
    }

    public BoundingBox union(final BoundingBox other) {
        return union(other.getLatNorth(), other.getLonEast(), other.getLatSouth(), other.getLonWest());
    }
    /**
     * Factory that Android's Parcelable mechanism uses to rebuild boxes and arrays of them.
     */
    public static final Creator<BoundingBox> CREATOR = new Parcelable.Creator<BoundingBox>() {

        @Override
        public BoundingBox createFromParcel(final Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public BoundingBox[] newArray(final int size) {
            return new BoundingBox[size];
        }

    };


    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeDouble(mLatNorth);
        out.writeDouble(mLonEast);
        out.writeDouble(mLatSouth);
        out.writeDouble(mLonWest);
    }
}
