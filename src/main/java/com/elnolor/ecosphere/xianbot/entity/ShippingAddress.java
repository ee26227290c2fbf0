/*
 * A shipping address that Android can pass between components as a Parcelable. The id field comes
 * from Base, while username, address, phone number, area and the default flag are declared here.
 * writeToParcel and the CREATOR must handle the fields in the same order, because a Parcel is read
 * back by position. equals and hashCode look only at the five fields declared here, so two
 * addresses with different ids but the same contents count as equal.
 */
package com.elnolor.ecosphere.xianbot.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户的收货地址信息表
 */
public class ShippingAddress extends Base implements Parcelable {
    private String username;
    private String address;
    private String phonenum;
    private String area;
    private boolean default_flag;

    public ShippingAddress() {
    }

    /**
     * Used by CREATOR to rebuild an instance from a Parcel, as well as by callers that have all
     * six values.
     */
    public ShippingAddress(int id, String username, String address,
                           String phonenum, String area, boolean default_flag) {
        super();
        // id is inherited from Base and not declared here. It is written first to the Parcel.
        this.id = id;
        this.username = username;
        this.address = address;
        this.phonenum = phonenum;
        this.area = area;
        this.default_flag = default_flag;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime * result + ((area == null) ? 0 : area.hashCode());
        result = prime * result + (default_flag ? 1231 : 1237);
        result = prime * result
                + ((phonenum == null) ? 0 : phonenum.hashCode());
        result = prime * result
                + ((username == null) ? 0 : username.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ShippingAddress))
            return false;
        ShippingAddress other = (ShippingAddress) obj;
        if (address == null) {
            if (other.address != null)
                return false;
        } else if (!address.equals(other.address))
            return false;
        if (area == null) {
            if (other.area != null)
                return false;
        } else if (!area.equals(other.area))
            return false;
        if (default_flag != other.default_flag)
            return false;
        if (phonenum == null) {
            if (other.phonenum != null)
                return false;
        } else if (!phonenum.equals(other.phonenum))
            return false;
        if (username == null) {
            if (other.username != null)
                return false;
        } else if (!username.equals(other.username))
            return false;
        return true;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public boolean isDefault_flag() {
        return default_flag;
    }

    public void setDefault_flag(boolean default_flag) {
        this.default_flag = default_flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 打包
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is id, username, address, phonenum, area, flag. createFromParcel
        // reads in exactly this order, so the two must change together.
        dest.writeInt(id);
        dest.writeString(username);
        dest.writeString(address);
        dest.writeString(phonenum);
        dest.writeString(area);
        // The boolean goes out as the byte 1 or 0. The reader treats any nonzero byte as true.
        dest.writeByte((byte) (default_flag ? 1 : 0));
    }

    /**
     * Returns the same static CREATOR instance each time.
     */
    public static Parcelable.Creator<ShippingAddress> getCreator() {
        return CREATOR;
    }

    /**
     * 拆包对象
     */
    public static final Parcelable.Creator<ShippingAddress> CREATOR = new Parcelable.Creator<ShippingAddress>() {

        @Override
        public ShippingAddress createFromParcel(Parcel source) {
            // Reads in the same order writeToParcel wrote. A change in either order would shift
            // every later value into the wrong field.
            int id = source.readInt();
            String username = source.readString();
            String address = source.readString();
            String phonenum = source.readString();
            String area = source.readString();
            boolean default_flag = source.readByte() != 0;
            return new ShippingAddress(id, username, address, phonenum, area, default_flag);
        }

        @Override
        public ShippingAddress[] newArray(int size) {
            return new ShippingAddress[size];
        }
    };


}
