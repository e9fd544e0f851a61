/*
 * Stand-in for the Baidu map SDK's map controller, not the vendor's code: it renders nothing and
 * keeps the overlays and the map status it is given.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatusUpdate mapStatus;

    BaiduMap() {
    }

    // Map type and indoor maps only change how tiles would be drawn; nothing is drawn here.
    public void setMapType(int mapType) {
    }

    public void setIndoorEnable(boolean enable) {
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void addOverlays(List<OverlayOptions> options) {
        overlays.addAll(options);
    }

    /** Removes every overlay; the map status stays. */
    public void clear() {
        overlays.clear();
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update;
    }

    /** The overlays on the map, in the order they were added. */
    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    /** The last status set, or null before any. */
    public MapStatusUpdate getMapStatusUpdate() {
        return mapStatus;
    }
}
