/*
 * Shows whether the current user agreed to the service terms and the personal-info terms. The two
 * switches are set once from the AppController user, and the presenter is asked to check the
 * token. Tapping either underlined label opens that term's text in a cancelable DialogTerms, and
 * at most one such dialog is kept open by showTermDialog.
 */
package com.torlevia.cmarccompany.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.dialog.DialogTerms;
import com.torlevia.cmarccompany.model.User;
import com.torlevia.cmarccompany.presenter.TermsAgreeActivityPresenter;

/**
 *
 * 약관 동의를 통합적으로 관리하는 화면 입니다.
 *
 * 사용자가 현재 로그인한 계정 정보에서 각각의 약관에 대한 동의 여부를
 * 출력시켜줍니다.
 *
 * 현재는 서비스 약관과, 개인정보 처리방침의 2 종약관 동의만을 관리합니다.
 *
 */
public class TermsAgreeActivity extends BaseActivity implements View.OnClickListener{

    TextView tv_Save,
            tv_Location,
            tv_Operation,
            tv_UserInfo,
            tv_Marketing;
    Switch sw_Location,
            sw_Marketing,
            sw_Operation,
            sw_UserInfo;
    TermsAgreeActivityPresenter presenter;
    DialogTerms dialogTerms;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termsagrm);
        initTitle(getResources().getString(R.string.terms));
        initBackbutton();
        presenter = new TermsAgreeActivityPresenter(this);
        setWidget();
        presenter.request_TokenCheck();
    }

    private void setWidget(){
        tv_Operation = (TextView)findViewById(R.id.activity_termsagrm_TV_Operation);
        tv_UserInfo = (TextView)findViewById(R.id.activity_termsagrm_TV_UserInfo);

        sw_Operation = (Switch)findViewById(R.id.activity_termsagrm_SW_Operation);
        sw_UserInfo = (Switch)findViewById(R.id.activity_termsagrm_SW_UserInfo);

        // The OR adds underlining and keeps whatever paint flags the label already has.
        tv_Operation.setPaintFlags(tv_Operation.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_UserInfo.setPaintFlags(tv_UserInfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Only Y counts as checked, so N or any other value leaves the switch off.
        sw_Operation.setChecked(AppController.getInstance().getCurrentUser().getManageYn() == User.YESNO.Y);
        sw_UserInfo.setChecked(AppController.getInstance().getCurrentUser().getPersonalInfoYn() == User.YESNO.Y);

        tv_Operation.setOnClickListener(this);
        tv_UserInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_termsagrm_TV_Operation :
                showTermDialog(DialogTerms.Type.SERVICE);
                break;
            case R.id.activity_termsagrm_TV_UserInfo :
                showTermDialog(DialogTerms.Type.PERSONAL);
                break;
        }
    }

    private User.YESNO getAgreement(Switch sw){
        // This maps a checked switch to Y and anything else to N.
        return sw.isChecked() ? User.YESNO.Y : User.YESNO.N;
    }

    private void showTermDialog(DialogTerms.Type type){
        // Any earlier dialog is dismissed before the field is overwritten, so tapping the other
        // label replaces the open dialog rather than stacking a second one.
        if(dialogTerms != null && dialogTerms.isShowing()){
            dialogTerms.dismiss();
        }
        dialogTerms = new DialogTerms(this, type, false, false);
        dialogTerms.setCancelable(true);
        dialogTerms.show();
    }
}
