/*
 * Mutable address model that can travel in an Intent as a Parcelable. writeToParcel and the Parcel
 * constructor handle the fields in one fixed order, and CREATOR rebuilds instances through that
 * constructor. The public no-argument constructor lets an instance be created empty and filled
 * through setters.
 */
package com.fenradex.jinrizuji.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收货地址（OrderBean.addresses，Gson 解析；也作为 "address" extra 在页面间传递）
 */
public class AddressesBean implements Parcelable {

    /**
     * The only int field. It is written with writeInt and read back with readInt, and it stays 0
     * when never set.
     */
    private int id;
    /**
     * Has a setter but no getter here, yet it is still carried through the parcel.
     */
    private String isDefault;
    private String shipName;
    private String phone;
    private String province;
    private String city;
    private String district;
    private String address;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getShipName() {
        return shipName;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public AddressesBean() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 写入顺序必须与下面的构造读取顺序一致
        dest.writeInt(this.id);
        // writeString and readString round-trip null, so fields that were never set come back as
        // null.
        dest.writeString(this.isDefault);
        dest.writeString(this.shipName);
        dest.writeString(this.phone);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.district);
        dest.writeString(this.address);
    }

    protected AddressesBean(Parcel in) {
        // A read out of step with writeToParcel does not fail; it shifts every later String into
        // the wrong field.
        this.id = in.readInt();
        this.isDefault = in.readString();
        this.shipName = in.readString();
        this.phone = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.district = in.readString();
        this.address = in.readString();
    }

    public static final Parcelable.Creator<AddressesBean> CREATOR = new Parcelable.Creator<AddressesBean>() {
        @Override
        public AddressesBean createFromParcel(Parcel source) {
            return new AddressesBean(source);
        }

        @Override
        public AddressesBean[] newArray(int size) {
            // The array elements are null until the caller fills them.
            return new AddressesBean[size];
        }
    };
}
