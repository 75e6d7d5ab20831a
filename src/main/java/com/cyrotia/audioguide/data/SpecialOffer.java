/*
 * Describes a discounted shop offer and lets Android pass it between components as a Parcelable.
 * An offer is built from explicit values, from a shop and discount pair, or rebuilt from a parcel.
 * writeToParcel and the private parcel constructor must write and read the same fields in the same
 * order for a round trip to restore them.
 */
package com.cyrotia.audioguide.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyrotia.mtg.model.hotel.Shop;
import com.cyrotia.mtg.model.hotel.ShopDiscount;
import com.cyrotia.mtg.model.mobile.LatLng;

public class SpecialOffer implements Parcelable {

    private int discout;
    private String title;
    private String category;
    private String address;
    private LatLng coordinates;
    private String image;
    private String shopId;
    private float amount;
    private String currrency;
    /**
     * Starts at 0 and changes only through the parcel constructor or setValidMillisecond.
     */
    private long validMilliseconds = 0L;

    /**
     * Required by Parcelable: Android calls createFromParcel to rebuild an offer and newArray to
     * allocate an array of them.
     */
    public static final Creator<SpecialOffer> CREATOR = new Creator<SpecialOffer>() {
        @Override
        public SpecialOffer createFromParcel(Parcel in) {
            return new SpecialOffer(in);
        }

        @Override
        public SpecialOffer[] newArray(int size) {
            return new SpecialOffer[size];
        }
    };

    public SpecialOffer(int discout, String title, String category, String address, LatLng coordinates, String image) {
        this.discout = discout;
        this.title = title;
        this.category = category;
        this.address = address;
        this.coordinates = coordinates;
        this.image = image;
    }

    public SpecialOffer() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: an int, four strings, two doubles, a
     * string, a float, a string and a long. Reordering either side shifts every later read onto
     * the wrong value.
     */
    private SpecialOffer(Parcel in) {
        discout = in.readInt();
        title = in.readString();
        category = in.readString();
        address = in.readString();
        shopId = in.readString();
        // coordinates are written as doubles in writeToParcel
        double lat = in.readDouble();
        double lon = in.readDouble();
        coordinates = new LatLng(lat,lon);
        image = in.readString();
        amount = in.readFloat();
        currrency = in.readString();
        validMilliseconds = in.readLong();
    }

    /**
     * Copies only the display fields and the discount, so shopId, amount, currrency and
     * validMilliseconds keep their defaults. An empty photo array makes the read at index 0 throw
     * ArrayIndexOutOfBoundsException.
     */
    public SpecialOffer(Shop shop, ShopDiscount use) {
        this.title = shop.getTitle();
        this.category = shop.getCategory();
        this.address = shop.getAddress();
        this.coordinates = shop.getCoordinates();
        this.image = shop.getPhoto()[0];
        this.discout = use.getDiscout();
    }

    public String getAddress() {
        return address;
    }

    public float getAmount() {
        return amount;
    }

    public String getCategory() {
        return category;
    }

    public LatLng getCoordinates() {
        return coordinates;
    }

    public String getCurrrency() {
        return currrency;
    }

    public int getDiscout() {
        return discout;
    }

    public String getImage() {
        return image;
    }

    public String getShopId() {
        return shopId;
    }

    public String getTitle() {
        return title;
    }

    public long getValidMilliseconds() {
        return validMilliseconds;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCoordinates(LatLng coordinates) {
        this.coordinates = coordinates;
    }

    public void setCurrrency(String currrency) {
        this.currrency = currrency;
    }

    public void setDiscout(int discout) {
        this.discout = discout;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValidMillisecond(long milliseconds) {

        validMilliseconds = milliseconds;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(discout);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeString(address);
        dest.writeString(shopId);
        // coordinates must be non-null here. An offer from the no-argument constructor throws
        // NullPointerException when parceled unless setCoordinates was called first.
        double lat = coordinates.getLat();
        double lon = coordinates.getLng();

        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(image);
        dest.writeFloat(amount);
        dest.writeString(currrency);
        dest.writeLong(validMilliseconds);
    }
}
