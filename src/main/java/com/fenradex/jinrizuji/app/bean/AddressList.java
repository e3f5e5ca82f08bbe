/*
 * Immutable holder for one address row. It is filled once through the constructor and read only
 * through getters. Every field is a String, including id, unlike AddressesBean, whose id is an
 * int.
 */
package com.fenradex.jinrizuji.app.bean;

/**
 * 地址列表的一行（getShipAddress 的 dataList 逐项读出）
 */
public class AddressList {

    private String isDefault;
    private String detailAddress;
    private String province;
    private String city;
    private String phone;
    private String district;
    private String id;
    private String name;

    /**
     * All eight arguments are Strings and phone sits between city and district, so a positional
     * call in the wrong order compiles fine but silently swaps values.
     */
    public AddressList(String isDefault, String detailAddress, String province, String city, String phone,
                       String district, String id, String name) {
        this.isDefault = isDefault;
        this.detailAddress = detailAddress;
        this.province = province;
        this.city = city;
        this.phone = phone;
        this.district = district;
        this.id = id;
        this.name = name;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getDistrict() {
        return district;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
