/* Stand-in for the Baidu location SDK's address: the parts of a geocoder result, not the vendor's code. */
package com.baidu.location;

public class Address {
    // Full address line, then the administrative parts; each null when unknown.
    public final String address;
    public final String province;
    public final String city;
    public final String district;

    Address(String address, String province, String city, String district) {
        this.address = address;
        this.province = province;
        this.city = city;
        this.district = district;
    }
}
