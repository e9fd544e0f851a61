/*
 * Shows one staff member's details for editing and sends modify, disable and enable requests to
 * the hosting ManageStaffActivity, passing `position` back with each request. The constructor
 * inflates the layout and fills the id, name and decrypted phone. It then sets which controls
 * appear from the staff member's auth. AU02 gets an editable name, password rows and the disable
 * and modify buttons; any other auth gets a read-only name and only the enable button. The
 * checkbox turns the password fields on and off through onCheckedChanged. The context must be a
 * ManageStaffActivity, because every action and dismiss cast it to that class or to its
 * BaseActivity and Activity supertypes.
 */
package com.torlevia.cmarccompany.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.BaseActivity;
import com.torlevia.cmarccompany.activity.ManageStaffActivity;
import com.torlevia.cmarccompany.model.Staff;
import com.torlevia.cmarccompany.model.User;
import com.torlevia.cmarccompany.util.AESModule;

public class DialogStaffModify extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    Context context;
    Staff staff;
    /**
     * Row index supplied by the caller; the dialog never reads it and only passes it unchanged to
     * each request_* call on the activity.
     */
    int position;
    Button bt_cancel;
    Button bt_disable;
    Button bt_modify;
    Button bt_enable;
    CheckBox cb_checkbox;
    EditText et_name;
    EditText et_password;
    EditText et_passwordconfirm;
    EditText et_phone;
    LinearLayout ll_checkbox;
    LinearLayout ll_passwd;
    LinearLayout ll_passwdconfirm;
    TextView tv_checkbox;
    TextView tv_id;

    public DialogStaffModify(Context context, Staff staff, int position) {
        super(context);
        this.context = context;
        this.staff = staff;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_modifystaff);
        bt_cancel = (Button) findViewById(R.id.dialog_modifystatff_bt_cancel);
        bt_disable = (Button) findViewById(R.id.dialog_modifystatff_bt_disable);
        bt_enable = (Button) findViewById(R.id.dialog_modifystatff_bt_enable);
        bt_modify = (Button) findViewById(R.id.dialog_modifystatff_bt_modify);
        cb_checkbox = (CheckBox) findViewById(R.id.dialog_modifystaff_cb_checkbox);
        et_name = (EditText) findViewById(R.id.dialog_modifystatff_et_name);
        et_password = (EditText) findViewById(R.id.dialog_modifystaff_et_passwd);
        et_passwordconfirm = (EditText) findViewById(R.id.dialog_modifystaff_et_passwdconfirm);
        et_phone = (EditText) findViewById(R.id.dialog_modifystaff_et_phone);
        ll_checkbox = (LinearLayout) findViewById(R.id.dialog_modifystaff_ll_checkbox);
        ll_passwd = (LinearLayout) findViewById(R.id.dialog_modifystaff_ll_passwd);
        ll_passwdconfirm = (LinearLayout) findViewById(R.id.dialog_modifystaff_ll_passwdconfirm);
        tv_checkbox = (TextView) findViewById(R.id.dialog_modifystaff_tv_checkbox);
        tv_id = (TextView) findViewById(R.id.dialog_modifystatff_tv_id);

        tv_id.setText(staff.getId());
        et_name.setText(staff.getName());
        // The stored phone number is AES-encrypted; if decryption throws, the trace is printed and
        // the phone field keeps its layout default.
        try {
            et_phone.setText(AESModule.aesDecrypt(staff.getMobilePhoneNumber()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key still cancels the dialog, and Dialog.cancel ends in dismiss, so the
        // override below also runs for that path.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        this.position = position;

        // AU02 staff can be edited and disabled, so the name is enabled and the password rows,
        // checkbox and disable and modify buttons are shown.
        if (staff.getAuth() == User.Auth.AU02) {
            bt_disable.setVisibility(View.VISIBLE);
            bt_enable.setVisibility(View.GONE);
            bt_modify.setVisibility(View.VISIBLE);

            ll_passwdconfirm.setVisibility(View.VISIBLE);
            ll_passwd.setVisibility(View.VISIBLE);
            ll_checkbox.setVisibility(View.VISIBLE);

            et_name.setEnabled(true);
            et_name.setBackgroundColor(Color.WHITE);
        } else {
            et_name.setEnabled(false);

            ll_checkbox.setVisibility(View.GONE);
            bt_modify.setVisibility(View.GONE);
            bt_disable.setVisibility(View.GONE);
            bt_enable.setVisibility(View.VISIBLE);
            ll_passwdconfirm.setVisibility(View.GONE);
            ll_passwd.setVisibility(View.GONE);

            // Other staff can only be re-enabled; the name is locked and greyed with the same
            // colour that onCheckedChanged uses for disabled password fields.
            et_name.setBackgroundColor(((BaseActivity) context).getColor(context, R.color.colorLightGray));
        }

        bt_cancel.setOnClickListener(this);
        bt_modify.setOnClickListener(this);
        bt_disable.setOnClickListener(this);
        bt_enable.setOnClickListener(this);
        cb_checkbox.setOnCheckedChangeListener(this);
        // Tapping the label is routed through onClick so that it toggles the checkbox as well.
        tv_checkbox.setOnClickListener(this);
    }

    @Override
    public void show() {
        // Showing is skipped while the activity is finishing, so no window is attached to an
        // activity that is going away.
        if (!((Activity) context).isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // After closing, the activity's reference to this dialog is cleared through
        // setDialogModify(null).
        super.dismiss();
        ((ManageStaffActivity) context).setDialogModify(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_modifystatff_bt_cancel:
                dismiss();
                break;
            case R.id.dialog_modifystatff_bt_modify:
                // A new password is sent only when the checkbox is on, the name and password are
                // non-empty, and the confirm field matches. For example, "ab"/"ab" sends "ab",
                // while "ab"/"ac" falls through to the path below.
                if (cb_checkbox.isChecked() && et_name.getText().toString().length() > 0 && et_password.getText().toString().length() > 0 && et_password.getText().toString().equals(et_passwordconfirm.getText().toString())) {
                    ((ManageStaffActivity) context).request_ModifyStaffInfo(position, staff.getEnterpriseUserKey(), et_password.getText().toString(), et_name.getText().toString(), et_phone.getText().toString());
                } else {
                    try {
                        // Every path through this block sends the request with a null password.
                        // aesEncrypt is reached only when the earlier checks pass; if it throws,
                        // no request is sent and the trace is printed.
                        if (!cb_checkbox.isChecked() &&
                                et_name.getText().toString().length() > 0 &&
                                staff.getName().equals(et_name.getText().toString()) &&
                                staff.getMobilePhoneNumber() != null &&
                                !staff.getMobilePhoneNumber().isEmpty() &&
                                staff.getMobilePhoneNumber().equalsIgnoreCase(AESModule.aesEncrypt(et_phone.getText().toString()))) {
                            ((ManageStaffActivity) context).request_ModifyStaffInfo(position, staff.getEnterpriseUserKey(), null, et_name.getText().toString(), et_phone.getText().toString());
                        } else {
                            ((ManageStaffActivity) context).request_ModifyStaffInfo(position, staff.getEnterpriseUserKey(), null, et_name.getText().toString(), et_phone.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.dialog_modifystaff_tv_checkbox:
                // performClick toggles the checkbox, which fires onCheckedChanged just as a direct
                // tap would.
                cb_checkbox.performClick();
                break;
            case R.id.dialog_modifystatff_bt_disable:
                ((BaseActivity) context).showAlert(context.getResources().getString(R.string.confirmDisable), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((ManageStaffActivity) context).request_DisableStaff(position, staff.getEnterpriseUserKey());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.dialog_modifystatff_bt_enable:
                ((BaseActivity) context).showAlert(context.getResources().getString(R.string.confirmEnable), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((ManageStaffActivity) context).request_EnableStaff(position, staff.getEnterpriseUserKey());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both password fields follow the checkbox, so they can only be edited while a password
        // change is selected.
        et_password.setEnabled(isChecked);
        et_passwordconfirm.setEnabled(isChecked);

        if (isChecked) {
            et_password.setBackgroundColor(Color.WHITE);
            et_passwordconfirm.setBackgroundColor(Color.WHITE);
        } else {
            // Unchecking clears both fields, so checking the box again starts with empty
            // passwords.
            et_password.setText("");
            et_passwordconfirm.setText("");
            et_password.setBackgroundColor(((BaseActivity) context).getColor(context, R.color.colorLightGray));
            et_passwordconfirm.setBackgroundColor(((BaseActivity) context).getColor(context, R.color.colorLightGray));
        }
    }
}
