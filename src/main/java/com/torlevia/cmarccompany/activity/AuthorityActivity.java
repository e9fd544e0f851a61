package com.torlevia.cmarccompany.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.torlevia.cmarccompany.R;

/**
 * Opened by SplashActivity (request code 1) when storage permission is missing. Explains why the
 * app needs its permissions; OK returns RESULT_OK, back leaves RESULT_CANCELED.
 */
public class AuthorityActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority);

        findViewById(R.id.activity_authority_bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
