package com.torlevia.cmarccompany.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.torlevia.cmarccompany.view.MarKerView;

public class BitmapUtils {

    /**
     * Draws a MarKerView showing the number into a bitmap for a map marker. The view is measured
     * at its wanted size; the bitmap is at least 1x1 so an unmeasured view still gives an icon.
     */
    public static BitmapDescriptor createMarker(Context context, String number) {
        MarKerView view = new MarKerView(context);
        view.setText(number);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
