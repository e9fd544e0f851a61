/* Stand-in for the Baidu map SDK's initializer, not the vendor's code: no map engine runs here. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    // Nothing to load or to set: no map engine runs here.
    public static void initialize(Context applicationContext) {
    }

    public static void setCoordType(CoordType type) {
    }
}
