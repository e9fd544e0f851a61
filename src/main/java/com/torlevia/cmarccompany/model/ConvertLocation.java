package com.torlevia.cmarccompany.model;

import com.torlevia.cmarccompany.util.LocationUtil;

/**
 * The WGS-84 point of a GCJ-02 one, converted once when built.
 */
public class ConvertLocation {
    double wgLat;
    double wgLon;

    public ConvertLocation(double lat, double lng) {
        GPS wgs84 = LocationUtil.GCJ02toWGS84(lat, lng);
        wgLat = wgs84.getLat();
        wgLon = wgs84.getLng();
    }

    public double getWgLat() {
        return wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }
}
