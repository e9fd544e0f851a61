/*
 * Shows the sign-up rejection layout, with the sign-up title and a back button. It holds no state
 * and reads no input.
 */
package com.torlevia.cmarccompany.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torlevia.cmarccompany.R;

/**
 *
 * 회원가입 요청이 반려되었을 시,
 * 호출되는 Activity입니다.
 *
 */
public class SignUpRejectActivity extends BaseActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signupreject);
        initTitle(getResources().getString(R.string.signup));
        initBackbutton();
    }
}
