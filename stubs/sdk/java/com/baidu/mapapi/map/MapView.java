/*
 * Stand-in for the Baidu map SDK's map view, not the vendor's code: a plain view that layouts can
 * hold; it draws no map, only owns the BaiduMap that keeps the overlays and status.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    // No renderer runs, so the lifecycle calls have nothing to start, pause or release.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
