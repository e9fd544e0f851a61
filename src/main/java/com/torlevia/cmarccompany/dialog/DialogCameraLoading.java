/*
 * A loading dialog with a transparent background, showing a camera image that spins using the
 * rotation animation started in the constructor. Neither the back key nor an outside tap closes
 * it, so only a dismiss call from code does. show() does nothing while the context activity is
 * finishing, and the cast there means the context must be an Activity.
 */
package com.torlevia.cmarccompany.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.torlevia.cmarccompany.R;

public class DialogCameraLoading extends Dialog{

    Context context;
    ImageView iv_camera;

    public DialogCameraLoading(Context context){
        super(context);
        this.context= context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cameraloading);

        iv_camera= (ImageView)findViewById(R.id.dialog_cameraloading_iv_camera);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotation);
        // The animation starts at construction, before show is called, so it is already running
        // when the dialog appears.
        iv_camera.startAnimation(anim);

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
