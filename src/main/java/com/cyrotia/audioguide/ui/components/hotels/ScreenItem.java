/*
 * Holds one screen entry (image resource, title, text, link and an optional layout id) and can be
 * passed between components as a Parcelable or Serializable.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ScreenItem implements Parcelable, Serializable
{
    public int imageRes;
    public String text, link, title;
    public int layoutId = 0;

    public ScreenItem(int imageRes, String title, String text, String link) {
        this.imageRes = imageRes;
        this.title = title;
        this.text = text;
        this.link = link;
    }

    public ScreenItem(int imageRes, String title, String text, String link, int layoutId) {
        this.imageRes = imageRes;
        this.title = null;
        this.text = text;
        this.link = null;
        this.layoutId = layoutId;
    }

    /**
     * Reads fields in the order writeToParcel writes them: imageRes, title, text, link; layoutId
     * is not in the parcel, so it comes back as 0.
     */
    public ScreenItem(Parcel in)
    {
        imageRes = in.readInt();
        title = in.readString();
        text = in.readString();
        link = in.readString();
    }

    /**
     * Used by Android to rebuild items and arrays of items from a Parcel.
     */
    public static final Creator<ScreenItem> CREATOR = new Creator<ScreenItem>() {
        @Override
        public ScreenItem createFromParcel(Parcel in) {
            return new ScreenItem(in);
        }

        @Override
        public ScreenItem[] newArray(int size) {
            return new ScreenItem[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Changing the write order here requires the same change in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeInt(this.imageRes);
        parcel.writeString(this.title);
        parcel.writeString(this.text);
        parcel.writeString(this.link);
    }
}
