/* Stand-in for the Baidu map SDK's initializer: keeps the coordinate type it is given, not the vendor's code. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static CoordType coordType;

    // Nothing to load: no map engine runs here.
    public static void initialize(Context applicationContext) {
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
