package com.torlevia.cmarccompany.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.fragment.Fragment_ConfirmNumber;
import com.torlevia.cmarccompany.fragment.Fragment_SignUp_Company;
import com.torlevia.cmarccompany.model.User;
import com.torlevia.cmarccompany.presenter.SignUpActivityPresenter;

/**
 * Third Step in SIgnUp Process
 * 3번째 회원가입 화면입니다.
 *
 *
 * 사업자에 대한 정보를 입력하고, 유효한 이메일인지 체크하기 위해
 * 해당 입력된 이메일로 확인번호를 전송합니다.
 *
 * 이메일로 수신한 확인번호를 입력해 최종적으로 회원가입을 수행합니다.
 *
 */
public class SignUpActivity extends BaseActivity {

    private String id;
    private String passwd;
    private String call;
    private String address;
    private String companyname;
    private String companynumber;
    private String companynameLaw;
    private String phonenumber;
    private String homepage;
    private String email;
    private boolean isManage;
    private boolean isPersonal;


    /**
     * Represent the Data to Sign Up
     */
    SignUpType signUpType;

    /**
     * Implementation of SignUpActivity's Logic
     */
    SignUpActivityPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // If the "type" extra is missing, signUpType is null. The switch in initTitle then throws
        // NullPointerException.
        signUpType = (SignUpType) getIntent().getSerializableExtra("type");

        initBackbutton();
        initTitle(signUpType);
        initFragment();

        presenter = new SignUpActivityPresenter(this);
    }

    private void initFragment(){
        // The USER type places no fragment in the container.
        if(signUpType == SignUpType.USER) return;
        Fragment_SignUp_Company fragment = new Fragment_SignUp_Company();
        FragmentTransaction sft = getSupportFragmentManager().beginTransaction();
        sft.replace(R.id.activity_signup_fl_fragment, fragment);
        sft.commit();
    }

    private void initTitle(SignUpType signUpType){
        // USER has no case here, so no title is set for it.
        switch(signUpType){
            case MF :
                initTitle(getResources().getString(R.string.factory));
                break;
            case WS :
                initTitle(getResources().getString(R.string.wholeSaleShop));
                break;
            case DST :
                initTitle(getResources().getString(R.string.distribution));
                break;
            case RT :
                initTitle(getResources().getString(R.string.retailShop));
                break;
        }
    }

    @Override
    public void finish(View view) {
        // While the confirm-number fragment is showing, back pops the back stack to the company
        // form instead of closing the activity.
        if(getSupportFragmentManager().findFragmentById(R.id.activity_signup_fl_fragment) instanceof Fragment_ConfirmNumber){
            super.onBackPressed();
            return;
        }
        finish();
    }


    /**
     * 회원가입이 성공 했을 시, 호출되는 메소드 입니다.
     * 로그인을 처리하기 위해 기존에 열려있는 Activity를
     * 모두 종료 시키고, SignInActivity만 stack에 존재
     * 시킵니다.
     *
     * 후에 인증문구를 출력시키기 위해 SignUpWaitActivity로
     * 이동합니다.
     */
    public void successSignup(){
        // This finishes every tracked activity except SignInActivity, including this one if it is
        // in the list.
        for(int i = 0; i < AppController.getInstance().actList.size(); i++){
            if(!(AppController.getInstance().actList.get(i) instanceof SignInActivity)){
                AppController.getInstance().actList.get(i).finish();
            }
        }
        startActivity(new Intent(this, SignUpWaitActivity.class));
    }

    /**
     * Second Step in SignUp Process
     * 2번째 단계입니다.
     *
     * 1번째 단계에서 입력된 사용자 정보에 사업자정보를 추가하여
     * 2번째 단계 로직이 수행됩니다.
     *
     * 이메일이 유효한지 우선 체크하기 위한 메일 확인코드를 전송합니다.
     *
     * @param id 사용자 ID
     * @param passwd 사용자 PASSWORD
     * @param companyname 사업자의 회사 이름
     * @param companynumber 사업자 등록 번호
     * @param companynameLaw 법인명
     * @param phonenumber 사업자 전화번호
     * @param address 사업자 주소지
     * @param homepage 사업자 홈페이지링크
     * @param email 사업장 이메일
     * @param call 사업자 담당 전화번호
     * @param isManage 서비스 약관 동의 값
     * @param isPersonal 개인정보 약관 동의 값
     */
    public void request_SendConfirm(String id, String passwd, String companyname, String companynumber, String companynameLaw, String phonenumber, String address, String homepage, String email, String call, boolean isManage, boolean isPersonal){
        // All values are stored before validation, even when validation fails. Resend, confirm and
        // sign-up later read these fields, so they must hold the last submitted input.
        this.id = id;
        this.passwd = passwd;
        this.companyname = companyname;
        this.companynumber = companynumber;
        this.companynameLaw = companynameLaw;
        this.phonenumber = phonenumber;
        this.address = address;
        this.homepage = homepage;
        this.email = email;
        this.call = call;
        this.isManage = isManage;
        this.isPersonal = isPersonal;

        boolean valid = true;
        // Only emptiness is checked: whitespace-only text passes, and a null argument would throw.
        // The two agreement flags are not checked here.
        if(!(id.length() > 0
                && passwd.length() > 0
                && companyname.length() > 0
                && companynumber.length() > 0
                && companynameLaw.length() > 0
                && phonenumber.length() > 0
                && address.length() > 0
                && homepage.length() > 0
                && email.length() > 0
                && call.length() > 0)) valid = false;

        if(!valid) showAlert(getResources().getString(R.string.invalidInput), null, null);
        else presenter.request_SendConfirmNumber(email);
    }

    /**
     * 입력된 이메일로 확인코드 전송을 성공 했을 시, 호출되는 메소드입니다.
     *
     * 3번째 단계로서, 먼저 수신한 확인번호를 입력하기 위해
     * Fragment_ConfirmNumber Fragment로 전환시킵니다.
     */
    public void successSendConfirm(){
        Fragment_ConfirmNumber fragment = new Fragment_ConfirmNumber();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        // Adding to the back stack lets back return to the company form; see finish(View).
        ft.replace(R.id.activity_signup_fl_fragment, fragment).addToBackStack(null);
        ft.commit();
    }

    /**
     * 확인코드를 수신하지 못하였을 시, 다시 보내 달라고 요청할 시,
     * 해당 로직이 수행됩니다.
     */
    public void request_ResendConfirm(){
        // The code is resent to the email saved by the last request_SendConfirm call.
        presenter.request_ReSendConfirmNumber(email);
    }

    /**
     * 사용자가 수신한 확인번호를 입력 했을 시, 이를
     * 시스템과 비교하여 확인번호가 일치하는지 체크를 요청
     * 하기 위해 호출 되는 메소드 입니다.
     *
     * @param confirmNumber 사용자가 확인번호 입력 EditText를 통해 입력한 문자열 값
     */
    public void request_ConfirmNumber(String confirmNumber){
        presenter.request_Confirm(email, confirmNumber);
    }

    /**
     * 확인코드 값이 시스템 값과 일치할 시, 호출되는 메소드 입니다.
     *
     * 설정이 완료된 단계에서 회원가입 처리를 요청합니다.
     */
    public void successConfirm(){
        // The agreement booleans become YESNO values, for example true becomes Y and false becomes
        // N.
        presenter.request_SignUp(id, passwd, companyname, companynumber, companynameLaw, phonenumber, address, homepage, email, call, signUpType, isManage ? User.YESNO.Y : User.YESNO.N, isPersonal ? User.YESNO.Y : User.YESNO.N);
    }

    /**
     * 회원가입의 유형입니다.
     */
    public enum SignUpType{
        /**
         * 제조사
         */
        MF,

        /**
         * 도매상
         */
        WS,

        /**
         * 유제품물류(대리점)
         */
        DST,

        /**
         * 소매상
         */
        RT,

        /**
         * Duplicate DataType
         */
        USER;
    }
}
