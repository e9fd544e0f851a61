package com.torlevia.cmarccompany.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.presenter.AppInfoActivityPresenter;

/**
 * App info: the installed and the latest version, and the ways to the terms and the open-source
 * licenses. Opened from MyMenuActivity.
 */
public class AppInfoActivity extends BaseActivity implements View.OnClickListener {

    TextView tv_currentVersion, tv_lastVersion;
    AppInfoActivityPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appinfo);
        initTitle(getResources().getString(R.string.base_appinfo_title));
        initBackbutton();

        tv_currentVersion = (TextView) findViewById(R.id.activity_appinfo_tv_currentVersion);
        tv_lastVersion = (TextView) findViewById(R.id.activity_appinfo_tv_lastVersion);
        findViewById(R.id.activity_appinfo_ll_terms).setOnClickListener(this);
        findViewById(R.id.activity_appinfo_ll_openLicense).setOnClickListener(this);

        try {
            tv_currentVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The presenter closes the progress dialog on every result.
        presenter = new AppInfoActivityPresenter(this);
        showPrgressDialog();
        presenter.getAppInitialInfoInfo();
    }

    /**
     * The presenter has stored the fresh info in AppController.
     */
    public void successGetAppInfo() {
        tv_lastVersion.setText(AppController.getInstance().getAppInitialInfo().getCurrentVersionName());
    }

    /**
     * The presenter has already shown the alert; the latest version stays unknown.
     */
    public void failedGetAppInfo() {
        tv_lastVersion.setText("-");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_appinfo_ll_terms:
                startActivity(new Intent(this, TermsAgreeActivity.class));
                break;
            case R.id.activity_appinfo_ll_openLicense:
                startActivity(new Intent(this, OpenLicenseActivity.class));
                break;
        }
    }
}
