/*
 * Compound view that shows a number in a text view taken from an inflated layout. Each constructor
 * calls init, so the child exists before setText is used.
 */
package com.torlevia.cmarccompany.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;

public class MarKerView extends LinearLayout {

    TextView number;   //번호

    public MarKerView(Context context) {
        super(context);
        init();
    }

    public MarKerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MarKerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        addView(layoutInflater.inflate(R.layout.item_marker, this, false));
        // setText writes through this reference, so it depends on init having found the text view
        // here.
        number = (TextView) findViewById(R.id.item_marker_tv_number);
    }

    public void setText(String num) {
        number.setText(num);
    }
}
