package com.torlevia.cmarccompany.model;

/**
 * A point in degrees; LocationUtil's conversions give and take these.
 */
public class GPS {
    double lat;
    double lng;

    public GPS(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
