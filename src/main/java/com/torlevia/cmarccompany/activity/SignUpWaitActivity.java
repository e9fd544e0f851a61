package com.torlevia.cmarccompany.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torlevia.cmarccompany.R;

/**
 * Will be shown up from SignUpActivity
 * SignUpActivity로 부터 전이됩니다.
 *
 * Notice User to wait until Admin approve user's signup request.
 * 회원가입 승인을 기다려 달라는 문구가 출력됩니다.
 *
 *
 */
public class SignUpWaitActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also opened from SignInActivity when the account's auth is AU00, not only after a
        // sign-up.
        setContentView(R.layout.activity_wait);
        initTitle(getResources().getString(R.string.signup));
        initBackbutton();
    }
}
