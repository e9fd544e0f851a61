package com.torlevia.cmarccompany.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.dialog.DialogProgress;
import com.torlevia.cmarccompany.util.PrivateSettingsUtil;

/**
 * Base of every screen: title bar, alerts, progress dialog and the way back to sign-in.
 * Alert and progress calls may come from worker threads; they run on the UI thread.
 */
public class BaseActivity extends AppCompatActivity {

    AlertDialog alert;
    DialogProgress progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that logout, sign-up and the background check can close open screens.
        AppController.addActivities(this);
    }

    /**
     * OK runs ok, or just closes when ok is null. A cancel button shows only when cancel is given.
     */
    public void showAlert(final CharSequence message, final DialogInterface.OnClickListener ok,
                          final DialogInterface.OnClickListener cancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                dissmissAlert();
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, ok != null ? ok : new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                if (cancel != null) {
                    builder.setNegativeButton(android.R.string.cancel, cancel);
                }
                alert = builder.show();
            }
        });
    }

    public void dissmissAlert() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alert != null && alert.isShowing()) {
                    alert.dismiss();
                }
            }
        });
    }

    public void showPrgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new DialogProgress(BaseActivity.this);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Needs the layout to include layout_titlebar.
     */
    public void initTitle(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    /**
     * Left-handed users get the back image, the others the right-hand text. Both call finish(View).
     */
    public void initBackbutton() {
        boolean isLeft = getSharedPreferences(PrivateSettingsUtil.settings, MODE_PRIVATE)
                .getBoolean(PrivateSettingsUtil.lefthand, false);
        View titlebar = findViewById(R.id.titlebar);
        titlebar.findViewById(R.id.back).setVisibility(isLeft ? View.VISIBLE : View.GONE);
        titlebar.findViewById(R.id.iv_rightback).setVisibility(isLeft ? View.GONE : View.VISIBLE);
    }

    /**
     * Target of the title bar's android:onClick="finish".
     */
    public void finish(View view) {
        finish();
    }

    /**
     * Context.getColor exists only from API 23; older versions go through Resources.getColor.
     */
    public int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    public ColorStateList getColorStateList(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(id);
        } else {
            return context.getResources().getColorStateList(id);
        }
    }

    /**
     * True when the GPS or the network location provider is on.
     */
    public boolean isGpsEnable() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A 403 (login expired): back to sign-in with the login forgotten.
     */
    public void forbiddenStartPage() {
        logout();
    }

    /**
     * Forgets the saved login and the user, and opens SignInActivity as the only screen.
     */
    public void logout() {
        PrivateSettingsUtil.setAutoLogin(false, this, null);
        AppController.getInstance().setUser(null);
        Intent intent = new Intent(this, SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        AppController.allClearActivity();
    }
}
