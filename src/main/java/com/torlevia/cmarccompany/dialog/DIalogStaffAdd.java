/*
 * A dialog that collects a new staff member's id, name, password with confirmation, and phone. The
 * add button checks that id, name and password are not empty and that the password equals the
 * confirmation. On failure it shows an alert through BaseActivity; on success it passes the four
 * values to ManageStaffActivity.request_AddStaff and leaves the dialog open. Because the context
 * is cast to Activity, BaseActivity and ManageStaffActivity, it has to be an instance of all
 * three.
 */
package com.torlevia.cmarccompany.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.BaseActivity;
import com.torlevia.cmarccompany.activity.ManageStaffActivity;

public class DIalogStaffAdd extends Dialog implements View.OnClickListener {

    Context context;
    Button bt_add, bt_cancel;
    EditText et_id, et_name, et_passwd, et_confirm, et_phone;
    public DIalogStaffAdd(Context context){
        super(context);
        this.context= context;
        // Must be called before setContentView; Android throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_addstaff);
        et_confirm= (EditText)findViewById(R.id.dialog_addstaff_et_passwdconfirm);
        et_id= (EditText) findViewById(R.id.dialog_addstaff_et_id);
        et_name= (EditText) findViewById(R.id.dialog_addstaff_et_name);
        et_passwd= (EditText) findViewById(R.id.dialog_addstaff_et_passwd);
        et_phone= (EditText) findViewById(R.id.dialog_addstaff_et_phone);

        bt_add= (Button) findViewById(R.id.dialog_addstaff_bt_add);
        bt_cancel= (Button) findViewById(R.id.dialog_addstaff_bt_cancel);


        // The back key cancels the dialog, but a tap outside it does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        bt_cancel.setOnClickListener(this);
        bt_add.setOnClickListener(this);

    }

    @Override
    public void show() {
        // Skips showing while the owning activity is finishing, so no window is attached to an
        // activity that is going away.
        if (!((Activity)context).isFinishing()) {
            super.show();
        }
    }



    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.dialog_addstaff_bt_cancel:
                dismiss();
                break;
            case R.id.dialog_addstaff_bt_add:
                // Phone is not checked and may be empty; for example, password "a1" with
                // confirmation "a2" fails the equals test and shows the invalid-input alert.
                if(et_name.getText().toString().length()<=0||et_passwd.getText().toString().length()<=0||
                        et_id.getText().toString().length()<=0 ||
                        !et_passwd.getText().toString().equals(et_confirm.getText().toString())
                        ) {
                    ((BaseActivity) context).showAlert(context.getResources().getString(R.string.invalidInput), null, null);

                }
                else
                {
                    ((ManageStaffActivity)context).request_AddStaff(et_id.getText().toString()
                            , et_passwd.getText().toString(), et_name.getText().toString()
                    , et_phone.getText().toString());
                }
                break;
        }

    }
}
