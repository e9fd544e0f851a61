/*
 * Contract for enabling or disabling a TextView that acts as a button, with an optional touch
 * color.
 */
package com.torlevia.cmarccompany.interfaces;

import android.widget.TextView;

public interface ButtonColorChangeInterface {
    void setEnableTextView(TextView button, boolean onButton);

    void setEnableTextViewSetColor(TextView button, boolean onButton, int touchColor);
}
