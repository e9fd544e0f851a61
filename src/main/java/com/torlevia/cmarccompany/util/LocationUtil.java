/*
 * Gives location helpers: a Geocoder lookup for one address, and conversions between two
 * coordinate systems built from one offset formula. transform and WGS84toGCJ02 compute identical
 * shifts from the polynomial and sine terms in transformLat and transformLon, scaled by an
 * ellipsoid's radii. GCJ02toWGS84 inverts that shift approximately. The country helpers are plain
 * string checks, and getCountryCode returns a fixed value.
 */
package com.torlevia.cmarccompany.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.torlevia.cmarccompany.model.GPS;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtil {

    /**
     * ee enters as the squared eccentricity in 1 − ee·sin²(lat), and semiMajorAxis as the
     * ellipsoid radius in the scaling to degrees.
     */
    public static double ee = 0.00669342162296594323;
    public static double semiMajorAxis = 6378245;

    public static double pi = 3.14159265358979324;

    public static boolean isCountryCodeChina(String countryCode){
        // Compares case-insensitively with a fixed Unicode string; a null argument throws
        // NullPointerException.
        if(countryCode.equalsIgnoreCase("\u4e2d\u56fd"))    return true;
        else    return false;
    }

    public static String getCountryCode(Context context){
        // Ignores the context and always returns "CN".
        return "CN";
    }

    public static Address getAddress(double latPoint, double lngPoint, Context mContext, Locale userCountry){

        Geocoder geocoder = new Geocoder(mContext, userCountry);
        // Create a list to contain the result address

        List<Address> addresses = null;

        try {
            // Return 1 address.
            addresses = geocoder.getFromLocation(latPoint,
                    lngPoint, 1);

        } catch (IOException | IllegalArgumentException e) {
            // An I/O failure or an out-of-range latitude or longitude yields null, the same result
            // as no match.
            return null;
        }

        if(addresses != null && addresses.size() > 0) {
            return addresses.get(0);
        }

        return null;
    }

    public static GPS GCJ02toWGS84( double gJLat, double gJLon)
    {

        GPS preGPS = transform( gJLat, gJLon);
        // A one-step inverse: 2·p − transform(p) lands close to the point that transform would map
        // to p, because the shift changes slowly between nearby points.
        double wgsLat = gJLat * 2 - preGPS.getLat();
        double wgsLng = gJLon * 2 - preGPS.getLng();

        return new GPS( wgsLat, wgsLng );
    }

    public static GPS WGS84toGCJ02(double wGSLat, double wGSLon)
    {
        // Offsets are taken from 105° longitude and 35° latitude; for 116.4, 39.9 the polynomials
        // receive x = 11.4 and y = 4.9.
        double tempLon = wGSLon - 105.0;
        double tempLat = wGSLat - 35.0;

        double dLat = transformLat (tempLon, tempLat);
        double dLon = transformLon (tempLon, tempLat);

        double radLat = (wGSLat / 180.0) * pi;
        double magic = Math.sin (radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt (magic);

        // Converts the polynomial shift to degrees: latitude divides by the meridian radius
        // a(1−ee)/(1−ee·sin²φ)^1.5 and longitude by the parallel radius a·cos φ/√(1−ee·sin²φ),
        // each times π/180.
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos (radLat) * pi);

        double mgLat = wGSLat + dLat;
        double mgLon = wGSLon + dLon;

        return new GPS( mgLat, mgLon );
    }

    /**
     * Performs the same computation as WGS84toGCJ02, step for step; GCJ02toWGS84 uses it as the
     * forward shift.
     */
    public static GPS transform( double wGSLat, double wGSLon)
    {
        double tempLon = wGSLon - 105.0;
        double tempLat = wGSLat - 35.0;

        double dLat = transformLat (tempLon, tempLat);
        double dLon = transformLon (tempLon, tempLat);

        double radLat = (wGSLat / 180.0) * pi;
        double magic = Math.sin (radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt (magic);

        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos (radLat) * pi);
        double mgLat = wGSLat + dLat;
        double mgLon = wGSLon + dLon;

        return new GPS( mgLat, mgLon );
    }

    public static double transformLat(double x, double y  )
    {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt (Math.abs (x));
        ret += (20.0 * Math.sin (6.0 * x * pi) + 20.0 * Math.sin (2.0 * x * pi)) * 2.0 / 3.0;
        // Unlike transformLon, whose last two sine groups depend on x, these two groups depend on
        // y, the latitude offset.
        ret += (20.0 * Math.sin (y * pi) + 40.0 * Math.sin (y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin (y / 12.0 * pi) + 320 * Math.sin (y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformLon(double x, double y  )
    {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt (Math.abs (x));
        ret += (20.0 * Math.sin (6.0 * x * pi) + 20.0 * Math.sin (2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin (x * pi) + 40.0 * Math.sin (x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin (x / 12.0 * pi) + 300.0 * Math.sin (x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    public static boolean isNeedToConvertGPS(String countryCode) {

        // Only "HK", "TW" and "MO", in any case, return true; null and every other code return
        // false.
        if(countryCode != null && (countryCode.equalsIgnoreCase("HK")
                || countryCode.equalsIgnoreCase("TW")
                || countryCode.equalsIgnoreCase("MO") )) {

            return true;
        } else {
            return false;
        }
    }
}
