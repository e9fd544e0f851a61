/* Stand-in for the Baidu location SDK's fix: a point and its address, not the vendor's code. */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final Address address;

    BDLocation(double latitude, double longitude, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Never null; its fields are null when no address was found or asked for. */
    public Address getAddress() {
        return address;
    }
}
