/*
 * Collects eleven text fields and two agreement flags for a company account and passes them to the
 * hosting SignUpActivity's request_SendConfirm. A shared TextWatcher and every agreement toggle
 * call setEnablebt, which recolours the send button from the current field values, so the button's
 * look follows each edit. Tapping a term label opens a DialogTerms. Its agree and disagree
 * callbacks go back through performClick on the matching check image, so flag changes and
 * recolouring always pass through onClick and setCheckImage. The host activity is cast to
 * BaseActivity for colours and to SignUpActivity for alerts and the request, so it must work as
 * both.
 */
package com.torlevia.cmarccompany.fragment;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.BaseActivity;
import com.torlevia.cmarccompany.activity.SignUpActivity;
import com.torlevia.cmarccompany.dialog.DialogTerms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Company sign-up form. The send button's colour shows whether every field is filled, the email
 * matches REGEX_EMAIL, the passwords agree and both terms are accepted. The click handler checks
 * these again and shows an alert for the first one that fails.
 */
public class Fragment_SignUp_Company extends Fragment implements View.OnClickListener, DialogTerms.TermsCheckListener {
    /**
     * It is used with matches(), so the whole text must fit one of the two alternatives.
     */
    public static final String REGEX_EMAIL = "^[a-z0-9]+[_a-z0-9-]*(\\.[_a-z0-9-]+)*@(\\w+\\.)+[A-Za-z]+|^[a-z0-9-]*(\\.[_a-z0-9-]+)*@(\\w+\\.)+[A-Za-z]+";

    /**
     * Bound once in initEditText and all given the same watcher. Both setEnablebt and the click
     * handler read the text straight from these views each time instead of keeping copies.
     */
    EditText et_id, et_passwd, et_passwdconfirm, et_companyname, et_companynumber, et_companynameLaw, et_phone, et_homepage, et_email,et_call, et_address;
    Button bt_sendConfirm;
    ImageView iv_OperationTerm, iv_UserInfoTerm, iv_AllAgree;
    TextView tv_OperationTerm, tv_UserInfoTerm;
    LinearLayout ll_AllAgree;

    /**
     * Both start false, so the form opens with no terms accepted. They change only by being
     * inverted in onClick, or by being preset just before performClick in the dialog callbacks.
     */
    boolean isAgreeOperation, isAgreeUserInfo;

    /**
     * Null until a term label is first tapped; after that it holds the most recently shown dialog,
     * which the dialog callbacks dismiss.
     */
    DialogTerms dialogTerms;

    Pattern emailPattern;
    /**
     * Assigned only when the send button is clicked, from the email text at that moment.
     */
    Matcher emailMatcher;

    /**
     * A change to any of the eleven fields re-runs setEnablebt, so the button colour matches the
     * form after each keystroke; only onTextChanged acts.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setEnablebt();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signup, container, false);
        // Compiled before the watchers are attached, because setEnablebt uses emailPattern on every
        // text change.
        emailPattern = Pattern.compile(REGEX_EMAIL, Pattern.CASE_INSENSITIVE);
        initEditText(v);
        init_Bt_sendConfirm(v);
        // Runs after init_Bt_sendConfirm because setEnablebt writes to bt_sendConfirm, which is
        // null until then. On a fresh form this gives the button dark gray, since an empty email
        // cannot match the pattern.
        setEnablebt();
        return v;
    }

    private void initEditText(View v) {
        et_id = (EditText) v.findViewById(R.id.fragment_signup_et_id);
        et_passwd = (EditText) v.findViewById(R.id.fragment_signup_et_passwd);
        et_passwdconfirm = (EditText) v.findViewById(R.id.fragment_signup_et_passwdconfirm);
        et_companyname = (EditText) v.findViewById(R.id.fragment_signup_et_companyname);
        et_companynumber = (EditText) v.findViewById(R.id.fragment_signup_et_companynum);
        et_companynameLaw = (EditText) v.findViewById(R.id.fragment_signup_et_companynamelaw);
        et_phone = (EditText) v.findViewById(R.id.fragment_signup_et_phone);
        et_homepage = (EditText) v.findViewById(R.id.fragment_signup_et_homepage);
        et_email = (EditText) v.findViewById(R.id.fragment_signup_et_email);
        et_call = (EditText) v.findViewById(R.id.fragment_signup_et_call);
        et_address = (EditText) v.findViewById(R.id.fragment_signup_et_address);

        iv_OperationTerm = (ImageView) v.findViewById(R.id.fragment_signup_IV_OperationTerm);
        iv_UserInfoTerm = (ImageView) v.findViewById(R.id.fragment_signup_IV_UserInfoTerm);
        iv_AllAgree = (ImageView) v.findViewById(R.id.fragment_signup_IV_AllAgree);

        tv_OperationTerm = (TextView) v.findViewById(R.id.fragment_signup_TV_OperationTerm);
        tv_UserInfoTerm = (TextView) v.findViewById(R.id.fragment_signup_TV_UserInfoTerm);

        ll_AllAgree = (LinearLayout) v.findViewById(R.id.fragment_signup_LL_AllAgree);

        // Listeners are attached only after every field is bound, because setEnablebt, run by the
        // watcher, reads all of them.
        et_id.addTextChangedListener(watcher);
        et_passwd.addTextChangedListener(watcher);
        et_passwdconfirm.addTextChangedListener(watcher);
        et_companyname.addTextChangedListener(watcher);
        et_companynumber.addTextChangedListener(watcher);
        et_companynameLaw.addTextChangedListener(watcher);
        et_phone.addTextChangedListener(watcher);
        et_homepage.addTextChangedListener(watcher);
        et_email.addTextChangedListener(watcher);
        et_call.addTextChangedListener(watcher);
        et_address.addTextChangedListener(watcher);

        // The two labels open the full terms text, while the two images and the all-agree row
        // change the flags directly.
        tv_OperationTerm.setOnClickListener(this);
        tv_UserInfoTerm.setOnClickListener(this);
        iv_OperationTerm.setOnClickListener(this);
        iv_UserInfoTerm.setOnClickListener(this);
        ll_AllAgree.setOnClickListener(this);
    }

    private void setEnablebt() {
        if (emailPattern.matcher(et_email.getText().toString()).matches()) {     //adress format text
            if (et_id.getText().toString().length() > 0)           //id
                if (isAgreeOperation && isAgreeUserInfo) {      //term
                    if (et_passwd.getText().toString().length() > 0)    //password
                        if (et_passwdconfirm.getText().toString().length() > 0) //confirmPassword
                            if (et_companyname.getText().toString().length() > 0)   //companyname
                                if (et_companynumber.getText().toString().length() > 0) //companynumber
                                    if (et_companynameLaw.getText().toString().length() > 0)  //companynameLaw
                                        if (et_phone.getText().toString().length() > 0) //tel
                                            if (et_homepage.getText().toString().length() > 0)    //homepage
                                                if (et_email.getText().toString().length() > 0)    //email
                                                    if (et_call.getText().toString().length() > 0) //call
                                                        if (et_address.getText().toString().length() > 0) //address
                                                            if (et_passwd.getText().toString().equals(et_passwdconfirm.getText().toString())) { //password, confirmpassword equal.
                                                                // Only this branch sets clickable and enabled; the
                                                                // gray branch below changes colour alone, so the
                                                                // send handler repeats every check itself.
                                                                bt_sendConfirm.setClickable(true);
                                                                bt_sendConfirm.setEnabled(true);
                                                                // setBackgroundTintList exists only from Lollipop
                                                                // (API 21), so older devices get a flat background
                                                                // colour instead of a tint.
                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                                                    bt_sendConfirm.setBackgroundTintList(((BaseActivity) getActivity()).getColorStateList(getActivity(),R.color.colorAccent));
                                                                else
                                                                    bt_sendConfirm.setBackgroundColor(((BaseActivity)getActivity()).getColor(getActivity(),R.color.colorAccent));
                                                                return;
                                                            }
                }
        }
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP)
            bt_sendConfirm.setBackgroundTintList(((BaseActivity)getActivity()).getColorStateList(getActivity(),R.color.colorDarkGray));
        else
            bt_sendConfirm.setBackgroundColor(((BaseActivity)getActivity()).getColor(getActivity(),R.color.colorDarkGray));
    }

    private void init_Bt_sendConfirm(View v) {
        bt_sendConfirm = (Button) v.findViewById(R.id.fragment_signup_bt_sendConfirm);
        bt_sendConfirm.setOnClickListener(this);
    }

    /**
     * Tints the given image's background through a SRC_ATOP colour filter: accent when agreed,
     * dark gray otherwise. It then tints the all-agree image from both flags together, so that
     * image lights only when both terms are accepted. Last, it re-evaluates the send button,
     * because the terms count toward it.
     */
    private void setCheckImage(ImageView iv, boolean isAgree) {
        iv.getBackground().setColorFilter(isAgree ? ((BaseActivity)getActivity()).getColor(getActivity(),R.color.colorAccent) : ((BaseActivity)getActivity()).getColor(getActivity(),R.color.colorDarkGray), PorterDuff.Mode.SRC_ATOP);
        iv_AllAgree.getBackground().setColorFilter(isAgreeOperation && isAgreeUserInfo ? ((BaseActivity)getActivity()).getColor(getActivity(),R.color.colorAccent) : ((BaseActivity)getActivity()).getColor(getActivity(),R.color.colorDarkGray), PorterDuff.Mode.SRC_ATOP);
        setEnablebt();
    }

    private void showTermDialog(DialogTerms.Type type) {
        // Any dialog still on screen is dismissed before the field is replaced, so one terms
        // dialog shows at a time and the callbacks dismiss the one they belong to.
        if (dialogTerms != null)
            if (dialogTerms.isShowing())
                dialogTerms.dismiss();
        dialogTerms = new DialogTerms(getActivity(), type, true, false);
        // The user's choice comes back through onClickArgress or onClickDisArgress below.
        dialogTerms.setListener(this);
        dialogTerms.setCancelable(true);
        dialogTerms.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_signup_TV_OperationTerm:
                showTermDialog(DialogTerms.Type.SERVICE);
                break;

            case R.id.fragment_signup_TV_UserInfoTerm:
                showTermDialog(DialogTerms.Type.PERSONAL);
                break;

            case R.id.fragment_signup_IV_OperationTerm:
                // Each tap inverts the flag; setCheckImage then recolours the image, the all-agree
                // image and the button.
                isAgreeOperation = !isAgreeOperation;
                setCheckImage(iv_OperationTerm, isAgreeOperation);
                break;

            case R.id.fragment_signup_IV_UserInfoTerm:
                isAgreeUserInfo = !isAgreeUserInfo;
                setCheckImage(iv_UserInfoTerm, isAgreeUserInfo);
                break;

            case R.id.fragment_signup_LL_AllAgree:
                // If both terms are accepted, the row clears both. If either or both are off, it
                // sets both, so one on and one off becomes both on.
                if (isAgreeOperation && isAgreeUserInfo) {
                    isAgreeOperation = isAgreeUserInfo = false;
                    // Tints the all-agree image with the new shared value. The two calls after the
                    // branch repaint the individual images, and each setCheckImage call also
                    // re-runs setEnablebt.
                    setCheckImage(iv_AllAgree, isAgreeOperation);
                } else {
                    isAgreeOperation = isAgreeUserInfo = true;
                    setCheckImage(iv_AllAgree, isAgreeOperation);
                }
                setCheckImage(iv_OperationTerm, isAgreeOperation);
                setCheckImage(iv_UserInfoTerm, isAgreeUserInfo);
                break;

            case R.id.fragment_signup_bt_sendConfirm:
                // The matcher is built from the current email text up front but is only tested
                // once the earlier fields pass.
                emailMatcher = emailPattern.matcher(et_email.getText().toString());
                // Fields are checked in a fixed order: id, both passwords filled, passwords equal,
                // company name, company number, et_companynameLaw, phone, address, homepage, email
                // filled, email format, call, then both terms. Only the alert for the first
                // failure is shown. This order differs from setEnablebt, which tests the email
                // format first.
                if (et_id.getText().toString() != null && !et_id.getText().toString().isEmpty()) {
                    if (et_passwd.getText().toString() != null && et_passwdconfirm.getText().toString() != null && !et_passwd.getText().toString().isEmpty() && !et_passwdconfirm.getText().toString().isEmpty()) {
                        if (et_passwd.getText().toString().equals(et_passwdconfirm.getText().toString())) {
                            if (et_companyname.getText().toString() != null && !et_companyname.getText().toString().isEmpty()) {
                                if (et_companynumber.getText().toString() != null && !et_companynumber.getText().toString().isEmpty()) {
                                    if (et_companynameLaw.getText().toString() != null && !et_companynameLaw.getText().toString().isEmpty()) {
                                        if (et_phone.getText().toString() != null && !et_phone.getText().toString().isEmpty()) {
                                            if (et_address.getText().toString() != null && !et_address.getText().toString().isEmpty()) {
                                                if (et_homepage.getText().toString() != null && !et_homepage.getText().toString().isEmpty()) {
                                                    if (et_email.getText().toString() != null && !et_email.getText().toString().isEmpty()) {
                                                        //email 검사
                                                        if (emailMatcher != null && emailMatcher.matches()) {
                                                            if (et_call.getText().toString() != null && !et_call.getText().toString().isEmpty()) {
                                                                if (isAgreeOperation && isAgreeUserInfo) { //모든 약관에 동의한것에 대한 처리
                                                                    ((SignUpActivity) getActivity()).request_SendConfirm(et_id.getText().toString(), et_passwd.getText().toString(), et_companyname.getText().toString(), et_companynumber.getText().toString(), et_companynameLaw.getText().toString(), et_phone.getText().toString(), et_address.getText().toString(), et_homepage.getText().toString(), et_email.getText().toString(),  et_call.getText().toString(), isAgreeOperation, isAgreeUserInfo);
                                                                }
                                                                 else
                                                                    ((SignUpActivity) getActivity()).showAlert("请对服务协议进行同意操作", null, null);
                                                            } else
                                                                ((SignUpActivity) getActivity()).showAlert("请确认电话", null, null);
                                                        } else
                                                            ((SignUpActivity) getActivity()).showAlert("请确认邮箱格式.", null, null);
                                                    } else
                                                        ((SignUpActivity) getActivity()).showAlert("请确认邮箱.", null, null);
                                                } else
                                                    ((SignUpActivity) getActivity()).showAlert("请确认公司网站.", null, null);
                                            } else
                                                ((SignUpActivity) getActivity()).showAlert(".请确认公司地址.", null, null);
                                        } else
                                            ((SignUpActivity) getActivity()).showAlert("请确认手机号.", null, null);
                                    } else
                                        ((SignUpActivity) getActivity()).showAlert("请确认法人姓名.", null, null);
                                } else
                                    ((SignUpActivity) getActivity()).showAlert("请确认营业执照.", null, null);
                            } else
                                ((SignUpActivity) getActivity()).showAlert("请确认公司名称.", null, null);
                        } else
                            ((SignUpActivity) getActivity()).showAlert("两次密码输入不一致", null, null);
                    } else
                        ((SignUpActivity) getActivity()).showAlert("请确认密码和确认密码.", null, null);
                } else
                    ((SignUpActivity) getActivity()).showAlert("请确认用户名", null, null);
                break;
        }
    }

    @Override
    public void onClickArgress(DialogTerms.Type type) {
        // performClick below runs onClick for the check image, which inverts the flag. Setting it
        // false first makes that inversion land on true, so agreeing always ends with the term
        // accepted and repainted, even if it was already accepted.
        dialogTerms.dismiss();
        switch (type) {
            case SERVICE:
                isAgreeOperation = false;
                iv_OperationTerm.performClick();
                break;

            case PERSONAL:
                isAgreeUserInfo = false;
                iv_UserInfoTerm.performClick();
                break;
        }
    }

    @Override
    public void onClickDisArgress(DialogTerms.Type type) {
        // Mirrors onClickArgress: presetting true means the inversion in performClick leaves the
        // flag false, so disagreeing always ends with the term unaccepted and the images and
        // button repainted.
        dialogTerms.dismiss();
        switch (type) {
            case SERVICE:
                isAgreeOperation = true;
                iv_OperationTerm.performClick();
                break;

            case PERSONAL:
                isAgreeUserInfo = true;
                iv_UserInfoTerm.performClick();
                break;
        }
    }
}
