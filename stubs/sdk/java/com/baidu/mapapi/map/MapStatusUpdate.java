/* Stand-in for the Baidu map SDK's camera change: records what it asks for, not the vendor's code. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final LatLngBounds bounds;
    private final LatLng target;
    private final float zoom;

    MapStatusUpdate(LatLngBounds bounds, LatLng target, float zoom) {
        this.bounds = bounds;
        this.target = target;
        this.zoom = zoom;
    }

    /** The box to fit, or null for a centre-and-zoom change. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** The centre, or null for a fit to bounds. */
    public LatLng getTarget() {
        return target;
    }

    /** The zoom level, or NaN for a fit to bounds. */
    public float getZoom() {
        return zoom;
    }
}
