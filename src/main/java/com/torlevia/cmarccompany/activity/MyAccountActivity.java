/*
 * Shows the signed-in user's id, name and phone on an account form and lets the user send a change
 * of name, phone and, optionally, password. onCreate fills the form from the user cached in
 * AppController and decrypts the stored phone number first. The checkbox, through
 * onCheckedChanged, decides whether the two password fields can be typed in. onClick validates the
 * form and hands it to MyAccountActivityPresenter. successModify writes the accepted values back
 * into the cached user, saves auto-login with it again and closes the screen.
 */
package com.torlevia.cmarccompany.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.presenter.MyAccountActivityPresenter;
import com.torlevia.cmarccompany.util.AESModule;
import com.torlevia.cmarccompany.util.PrivateSettingsUtil;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    EditText et_name, et_phone;
    TextView tv_id;
    EditText et_password, et_passwordconfirm;
    CheckBox cb_checkbox;
    LinearLayout ll_checkbox, ll_passwd, ll_passwdconfirm;
    TextView tv_checkbox;
    Button bt_modify;
    MyAccountActivityPresenter presenter;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccount);
        initBackbutton();
        initTitle(getResources().getString(R.string.myAccount));
        // The presenter is built before any view is looked up, and onClick is the only place in
        // this class that calls it.
        presenter = new MyAccountActivityPresenter(this);


        et_phone = (EditText) findViewById(R.id.activity_myaccount_et_phone);
        et_name = (EditText) findViewById(R.id.activity_myaccount_et_name);
        tv_id = (TextView) findViewById(R.id.activity_myaccount_tv_id);
        et_password = (EditText) findViewById(R.id.activity_myaccount_et_passwd);
        tv_checkbox = (TextView) findViewById(R.id.activity_myaccount_tv_checkbox);
        cb_checkbox = (CheckBox) findViewById(R.id.activity_myaccount_cb_checkbox);
        ll_passwd = (LinearLayout) findViewById(R.id.activity_myaccount_ll_passwd);
        ll_passwdconfirm = (LinearLayout) findViewById(R.id.activity_myaccount_ll_passwdconfirm);
        et_passwordconfirm = (EditText) findViewById(R.id.activity_myaccount_et_passwdconfirm);
        ll_checkbox = (LinearLayout) findViewById(R.id.activity_myaccount_ll_checkbox);
        bt_modify = (Button) findViewById(R.id.activity_myaccount_bt_modify);

        // All three fields are filled from the user held by AppController, so getCurrentUser() must be
        // set before this screen opens.
        tv_id.setText(AppController.getInstance().getCurrentUser().getId());
        et_name.setText(AppController.getInstance().getCurrentUser().getName());
        // The stored phone number is kept encrypted; if aesDecrypt throws, the exception is
        // swallowed, the phone field keeps whatever the layout gave it, and the screen still
        // opens.
        try {et_phone.setText(AESModule.aesDecrypt(AppController.getInstance().getCurrentUser().getMobilePhoneNumber()));}catch (Exception e){}


        // Replaces the window background with a transparent drawable.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bt_modify.setOnClickListener(this);

        cb_checkbox.setOnCheckedChangeListener(this);
        // Taps on the label beside the checkbox are forwarded to the checkbox in onClick, so the
        // label toggles it too.
        tv_checkbox.setOnClickListener(this);
        bt_modify.setOnClickListener(this);
    }








    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_myaccount_tv_checkbox:
                // performClick toggles the checkbox and so also fires onCheckedChanged, just as a
                // direct tap would.
                cb_checkbox.performClick();
                break;
            case R.id.activity_myaccount_bt_modify:

                try {


                    // A password change is sent only when the box is checked, the password is
                    // non-empty and the confirmation matches exactly; for example, checked with
                    // "abc" and "abd" skips this branch and, since the box is checked, lands in
                    // the final alert branch.
                    if (cb_checkbox.isChecked() && et_password.getText().toString().length() > 0 && et_password.getText().toString().equals(et_passwordconfirm.getText().toString())) {
                        if (!et_name.getText().toString().isEmpty() && !et_phone.getText().toString().isEmpty()) {
                            presenter.request_modifyMyAccount(et_password.getText().toString(), et_name.getText().toString(), et_phone.getText().toString());
                        } else {
                            showAlert(getResources().getString(R.string.invalidInput),null,null);
                        }

                    } else if (!cb_checkbox.isChecked()) {
                        if (!et_name.getText().toString().isEmpty() && !et_phone.getText().toString().isEmpty()){
                            // With the box unchecked, null is passed as the password; name and
                            // phone must still both be non-empty.
                            presenter.request_modifyMyAccount(null, et_name.getText().toString(), et_phone.getText().toString());
                        }else{
                            showAlert(getResources().getString(R.string.invalidInput),null,null);
                        }

                    } else {
                        // Reached only when the box is checked but the password is empty or
                        // differs from its confirmation.
                        showAlert(getResources().getString(R.string.invalidInput),null,null);
                    }

                } catch (Exception e) {
                    // Any exception from validation or from the presenter call is only printed; no
                    // alert is shown and the screen stays open.
                    e.printStackTrace();
                }


                break;
        }
    }







    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on every checkbox change, including those triggered from the label, and keeps both
        // fields' enabled state equal to the checkbox.
        et_password.setEnabled(isChecked);
        et_passwordconfirm.setEnabled(isChecked);
        if (isChecked) {
            et_password.setBackgroundColor(Color.WHITE);
            et_passwordconfirm.setBackgroundColor(Color.WHITE);
        } else {
            // Unchecking wipes both fields, so re-checking later starts from empty entries.
            et_password.setText("");
            et_passwordconfirm.setText("");
            et_password.setBackgroundColor(getColor(this, R.color.colorLightGray));
            et_passwordconfirm.setBackgroundColor(getColor(this, R.color.colorLightGray));
        }


    }

    /**
     * Updates the cached user in place, then saves auto-login with that same object so the stored
     * copy matches; onCreate passes the phone through aesDecrypt, so the value given here must be
     * in a form that decryption accepts for the next visit to show it.
     */
    public void successModify(String name, String phone){
        AppController.getInstance().getCurrentUser().setName(name);
        AppController.getInstance().getCurrentUser().setMobilePhoneNumber(phone);
        PrivateSettingsUtil.setAutoLogin(true,this,AppController.getInstance().getCurrentUser());
        // The screen closes only after the cache and the auto-login settings have been updated.
        finish();
    }
}
