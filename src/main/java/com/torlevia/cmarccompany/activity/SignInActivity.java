/*
 * Runs the login screen. The ID and password go to the presenter to ask for a certification code.
 * A certification dialog then collects that code, and the presenter is asked to log in with the ID
 * and the code. The returned user is stored app-wide and routed by its auth value to the waiting
 * screen, the rejection screen, an alert, or the terms check before the main menu. When the
 * service or personal-info terms changed, one dialog per changed term asks the user to agree
 * again, and both dialogs share one User object.
 */
package com.torlevia.cmarccompany.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.dialog.DialogCertification;
import com.torlevia.cmarccompany.dialog.DialogTerms;
import com.torlevia.cmarccompany.model.User;
import com.torlevia.cmarccompany.presenter.SignInActivityPresenter;
import com.torlevia.cmarccompany.util.PrivateSettingsUtil;

/**
 * 로그인 화면입니다. 로그인 정보를 입력하고, 회원가입을 할 수 있습니다.
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener, DialogCertification.onClickLogin {


    /**
     * 로그인 ID 입력 EditText
     */
    EditText et_id;

    /**
     * 로그인 Password 입력 EditText
     */
    EditText et_passwd;

    /**
     * 로그인 요청 Button
     */
    Button bt_signin;

    /**
     * 회원가입 진행 Button
     */
    Button bt_signup;

    /**
     * SIgnIn Activity 로직 구현체
     */
    SignInActivityPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        // The presenter is created before the buttons get this activity as their listener, so any
        // click already finds it set.
        presenter = new SignInActivityPresenter(this);
        init_Bt_SignIn();
        init_Bt_SignUp();
        init_LoginInfo();
    }

    private void init_Bt_SignIn(){
        bt_signin = (Button)findViewById(R.id.activity_signin_bt_signin);
        bt_signin.setOnClickListener(this);
    }

    private void init_Bt_SignUp(){
        bt_signup = (Button)findViewById(R.id.activity_signin_bt_signup);
        bt_signup.setOnClickListener(this);
    }

    private void init_LoginInfo(){
        et_id = (EditText)findViewById(R.id.activity_signin_et_id);
        et_passwd = (EditText)findViewById(R.id.activity_signin_et_passwd);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.activity_signin_bt_signin :
                // This first step reads both the ID and the password, but the later login call in
                // onClickLogin reads only the ID field plus the certification code.
                presenter.request_cetificationCode(et_id.getText().toString(), et_passwd.getText().toString());
                break;
            case R.id.activity_signin_bt_signup :
                startActivity(new Intent(SignInActivity.this, SelectCompanyTypeActivity.class));
                break;
        }
    }

    /**
     * These are fields rather than locals so that each dialog's disagree handler, and goToMain,
     * can check whether the other terms dialog is still showing.
     */
    DialogTerms dialogTermsService;
    DialogTerms dialogTermsPersonal;



    /**
     * 사용자가 회원가입중에 미동의한 서비스 약관이나 개인정보
     * 처리방침이 새로 나왔을 시, 다시 동의를 관리하는
     * 메서드 입니다.
     *
     * @param user 로그인 정보
     */
    private void checkTermsChange(final User user){
        // Skipping the dialogs needs both flags to be something other than Y. If either is Y, this
        // method does not reach goToMain.
        if(user.getManageChgYn() != User.YESNO.Y && user.getPersonalInfoChgYn() != User.YESNO.Y){
            goToMain(user);
        }
        else{
            if(user.getManageChgYn() == User.YESNO.Y){
                // Both listeners change the same user object. For example, if both terms changed
                // and the user agrees to service first, the first re-agree request carries
                // ManageYn=Y and ManageChgYn=N while PersonalInfoChgYn is still Y. Agreeing to
                // personal next sends both changes.
                dialogTermsService = new DialogTerms(SignInActivity.this, DialogTerms.Type.SERVICE, true, true);
                dialogTermsService.setListener(new DialogTerms.TermsCheckListener() {
                    @Override
                    public void onClickArgress(DialogTerms.Type type) {
                        dialogTermsService.dismiss();
                        user.setManageYn(User.YESNO.Y);
                        user.setManageChgYn(User.YESNO.N);
                        presenter.request_ReAgreeTerms(user);
                    }

                    @Override
                    public void onClickDisArgress(DialogTerms.Type type) {
                        // The first alert listener closes the alert, this dialog and the personal
                        // dialog if it is open, so no terms dialog stays up. The second listener
                        // closes only the alert, so the user can choose again.
                        showAlert(getResources().getString(R.string.requiredPrerequisites), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialogTermsService.dismiss();

                                //In case Personal dialog was shown in back ground
                                if(dialogTermsPersonal != null && dialogTermsPersonal.isShowing()){
                                    dialogTermsPersonal.dismiss();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
                dialogTermsService.show();
            }

            //개인정보 처리방침이 변경되었다면
            if(user.getPersonalInfoChgYn() == User.YESNO.Y){
                // This dialog is created and shown after the service dialog, so when both terms
                // changed it appears second.
                dialogTermsPersonal = new DialogTerms(SignInActivity.this, DialogTerms.Type.PERSONAL, true, true);
                dialogTermsPersonal.setListener(new DialogTerms.TermsCheckListener() {
                    @Override
                    public void onClickArgress(DialogTerms.Type type) {
                        dialogTermsPersonal.dismiss();
                        user.setPersonalInfoYn(User.YESNO.Y);
                        user.setPersonalInfoChgYn(User.YESNO.N);
                        // The same user object may already carry the service agreement, so this
                        // request can include both changes.
                        presenter.request_ReAgreeTerms(user);
                    }

                    @Override
                    public void onClickDisArgress(DialogTerms.Type type) {
                        showAlert(getResources().getString(R.string.requiredPrerequisites), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialogTermsPersonal.dismiss();

                                //In case Service dialog was shown in back ground
                                if(dialogTermsService != null && dialogTermsService.isShowing()){
                                    dialogTermsService.dismiss();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
                dialogTermsPersonal.show();
            }
        }
    }

    /**
     * 로그인이 성공 했을 시, 호출 되는 메서드입니다.
     *
     * @param user 로그인한 사용자 정보
     */
    public void successGetUserInfo(User user){
        // The user is stored before the switch runs, so it is set for every auth value, including
        // AU03 and AU04.
        AppController.getInstance().setUser(user);
        // An auth value not listed here falls through every case, and the screen stays as it is.
        switch (user.getAuth()){
            case AU00:
                startActivity(new Intent(SignInActivity.this, SignUpWaitActivity.class));
                break;
            case AU01:
            case AU02:
                checkTermsChange(user);
                break;
            case AU03:
                showAlert(getResources().getString(R.string.forbiddenAuthId), null, null);
                break;
            case AU04:
                startActivity(new Intent(SignInActivity.this, SignUpRejectActivity.class));
                break;
        }
    }

    /**
     * 새로운 약관이 나왔을 시, 기존의 약관을 다시 동의하는
     * 로직이 수행됬고,
     * 두 로직 모두를 수행 후에 체크되지 않았을 시
     * 메인 Activity로 이동을 처리합니다.
     *
     * @param user 로그인한 유저 정보
     */
    private void goToMain(User user){
        // While either terms dialog is still open, this returns early, so no auto-login is saved
        // and no navigation happens.
        if(dialogTermsPersonal != null && dialogTermsPersonal.isShowing())return;
        if(dialogTermsService != null && dialogTermsService.isShowing())return;
        // Auto-login is saved before the menu opens. finish() then removes the sign-in screen from
        // the back stack.
        PrivateSettingsUtil.setAutoLogin(true, this, user);
        startActivity(new Intent(SignInActivity.this, MenuActivity.class));
        finish();
    }



    public void successGetCertificationCode(){
        // Each call builds a new dialog. Its listener is this activity, so the entered code
        // arrives in onClickLogin.
        DialogCertification dialogCertification = new DialogCertification(SignInActivity.this);
        dialogCertification.setListener(this);
        dialogCertification.show();
    }

    @Override
    public void onClickLogin(String certCode) {
        // The ID is read again from the field at this moment, so an ID edited after the first step
        // is the one sent with the code.
        presenter.request_Login(et_id.getText().toString(), certCode);
    }
}
