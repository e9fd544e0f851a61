/*
 * A progress dialog with a transparent background that neither the back key nor an outside tap can
 * close, so callers must dismiss it. show() does nothing while the context activity is finishing,
 * and the cast there requires the context to be an Activity.
 */
package com.torlevia.cmarccompany.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.torlevia.cmarccompany.R;

public class DialogProgress extends Dialog{


    Context context;
    public DialogProgress(Context context) {
        super(context);
        this.context= context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    @Override
    public void show() {
        if (!((Activity)context).isFinishing()) {
            super.show();
        }
    }
}
