/*
 * Parcelable bean, so a purchasable consumable can travel in an Intent or Bundle. writeToParcel
 * writes id, name, icon and url in that order, and the Parcel constructor reads them back in the
 * same order. The two must stay in step because Parcel values carry no names. CREATOR is the
 * static field Android uses to rebuild instances.
 */
package com.elnolor.ecosphere.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A consumable offered for purchase (getPurchaseUrl data): id, name, picture and shop url.
 */
public class Consumable implements Parcelable {

    private String id;
    private String name;
    private String icon;
    private String url;

    protected Consumable(Parcel in) {
        id = in.readString();
        name = in.readString();
        icon = in.readString();
        url = in.readString();
    }

    public static final Creator<Consumable> CREATOR = new Creator<Consumable>() {
        @Override
        public Consumable createFromParcel(Parcel in) {
            return new Consumable(in);
        }

        @Override
        public Consumable[] newArray(int size) {
            return new Consumable[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(url);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
