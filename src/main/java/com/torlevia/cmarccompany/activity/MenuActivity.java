/*
 * Main menu that routes to scanning flows and management screens, depending on the current user's
 * type and auth. Each of the six scan cards checks camera and location permissions and requests
 * any missing ones under the card's numeric code. If all are already granted, the card calls
 * gotoDetect with the matching Menu value; otherwise onRequestPermissionsResult maps the code back
 * to the same Menu. gotoDetect requires GPS to be enabled and ICSInitializer to be initialised,
 * initialising first and then retrying when needed. It uses isClicked, which is reset in onResume,
 * to ignore repeated taps. The other rows open stock status, staff management, settings or history
 * screens.
 */
package com.torlevia.cmarccompany.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.icscamera.ICSInitializer;
import com.torlevia.cmarccompany.model.User;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These values are permission request codes, and onRequestPermissionsResult maps each back to
     * one Menu value: STOCK to WH, RELEASE to RL, SELL to SL, REFUND to TB, PACKING to PK and
     * UNPACKING to UP.
     */
    public final static int STOCK = 1;
    public final static int RELEASE = 2;
    public final static int SELL = 3;
    public final static int REFUND = 4;
    public final static int PACKING = 5;
    public final static int UNPACKING = 6;


    /**
     * The chosen value is passed to DetectActivity as the "menu" extra, which works because Java
     * enums are Serializable.
     */
    public enum Menu {
        PK, UP, WH, RL, SL, TB,
    }

    CardView cv_stock, cv_release, cv_sell, cv_refund, cv_packing, cv_unpacking;

    LinearLayout ll_storemenu;

    LinearLayout ll_managestaff;
    LinearLayout ll_history;
    LinearLayout ll_settings;

    LinearLayout ll_stock;

    LinearLayout ll_version;

    /**
     * checkPermissions returns true only when all three of these are already granted.
     */
    String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        init_CardView();
        set_llVersion();
    }


    /**
     * Guards gotoDetect against repeated taps. It is cleared in onResume, in the initialisation
     * callback before the retry, and when the GPS alert is confirmed.
     */
    boolean isClicked;

    @Override
    protected void onResume() {
        super.onResume();
        isClicked = false;
    }



    private void init_CardView() {

        cv_stock = (CardView) findViewById(R.id.activity_menu_cv_stock);
        cv_release = (CardView) findViewById(R.id.activity_menu_cv_release);
        cv_sell = (CardView) findViewById(R.id.activity_menu_cv_sell);
        cv_refund = (CardView) findViewById(R.id.activity_menu_cv_refund);
        cv_packing = (CardView) findViewById(R.id.activity_menu_cv_packing);
        cv_unpacking = (CardView) findViewById(R.id.activity_menu_cv_unpacking);

        ll_managestaff = (LinearLayout) findViewById(R.id.activity_menu_ll_managestaff);
        ll_history = (LinearLayout) findViewById(R.id.activity_menu_ll_history);
        ll_settings = (LinearLayout) findViewById(R.id.activity_menu_ll_settings);
        ll_storemenu = (LinearLayout) findViewById(R.id.activity_menu_ll_storemenu);
        ll_stock = (LinearLayout) findViewById(R.id.activity_menu_ll_stockstatus);

        // Users of type DST do not see the store menu section.
        if(AppController.getInstance().getCurrentUser().getType() == User.Type.DST) {
            ll_storemenu.setVisibility(View.GONE);
        }



        // Only AU01 users see the staff management row; its click listener is still attached
        // below, but a GONE view receives no clicks.
        if(AppController.getInstance().getCurrentUser().getAuth() != User.Auth.AU01) {
            ll_managestaff.setVisibility(View.GONE);
        }



        ll_stock.setOnClickListener(this);


        ll_managestaff.setOnClickListener(this);
        cv_stock.setOnClickListener(this);
        cv_release.setOnClickListener(this);
        cv_sell.setOnClickListener(this);
        cv_refund.setOnClickListener(this);
        cv_packing.setOnClickListener(this);
        cv_unpacking.setOnClickListener(this);
        ll_history.setOnClickListener(this);
        ll_settings.setOnClickListener(this);
    }

    private void set_llVersion() {
       ll_version = (LinearLayout) findViewById(R.id.activity_menu_ll_verision);

        // pi stays null if the package lookup throws.
        PackageInfo pi = null;

        try {
            pi = getPackageManager().getPackageInfo(getPackageName(),0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Copied into a final local so that the anonymous listener can capture it.
        final PackageInfo finalPackageInfo = pi;
        ll_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the installed versionName next to the version name held in AppController's
                // initial app info.
                showAlert(getResources().getString(R.string.currentVersion) +" : " +
                        finalPackageInfo.versionName +"\n" +getResources().getString(R.string.lastVersion)+" : " +
                        AppController.getInstance().getAppInitialInfo().getCurrentVersionName()
                    , null,null);
            }
        });

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.activity_menu_cv_packing :
                if(checkPermissions(PACKING)) { gotoDetect(Menu.PK); }

                break;

            case R.id.activity_menu_cv_refund :
                if(checkPermissions(REFUND)) { gotoDetect(Menu.TB); }

                break;

            case R.id.activity_menu_cv_release :
                if(checkPermissions(RELEASE)) { gotoDetect(Menu.RL); }

                break;


            case R.id.activity_menu_cv_sell :
                if(checkPermissions(SELL)) { gotoDetect(Menu.SL); }

                break;


            case R.id.activity_menu_cv_stock :
                if(checkPermissions(STOCK)) { gotoDetect(Menu.WH);  }


                break;


            // Stock status, staff management and settings open directly, without permission or GPS
            // checks.
            case R.id.activity_menu_ll_stockstatus :
                startActivity(new Intent(this,StockStatusActivity.class));
            break;

            case R.id.activity_menu_ll_managestaff :
                startActivity(new Intent(this,ManageStaffActivity.class));
            break;

            case R.id.activity_menu_ll_settings :
                startActivity(new Intent(this,MyMenuActivity.class));
            break;

            case R.id.activity_menu_cv_unpacking :
                if(checkPermissions(UNPACKING)) { gotoDetect(Menu.UP); }
            break;

            case R.id.activity_menu_ll_history :

                Intent ti;

                // Non-AU01 users go straight to their own history with no userKey, while AU01
                // users first pick a staff member in HistorySuperUserActivity.
                if(AppController.getInstance().getCurrentUser().getAuth() != User.Auth.AU01) {
                    ti = new Intent(this,HistoryActivity.class);
                }else{
                    ti = new Intent(this,HistorySuperUserActivity.class);
                }

                startActivity(ti);
            break;
        }
    }


    @Override
    public void onBackPressed() {

       // Back asks for confirmation, and the activity finishes only from the first listener; the
       // second only closes the dialog.
       showAlert(getResources().getString(R.string.quitMessage),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }


    private void gotoDetect(final Menu menu) {

        // After the first tap sets isClicked, further taps do nothing until onResume, a finished
        // initialisation or the GPS alert clears it again.
        if(!isClicked) {
            isClicked = true;

            if(isGpsEnable()) {
                // Once initialised, DetectActivity starts at once, and returning from it resumes
                // this activity, which clears isClicked.
                if(ICSInitializer.getInstance().isInitialize()) {

                    Intent ti = new Intent(MenuActivity.this, DetectActivity.class);
                    ti.putExtra("menu",menu);
                    startActivity(ti);
                    return;

                }
                // Not yet initialised, so initialisation runs first; its callback clears isClicked
                // and calls gotoDetect again, which repeats the GPS and initialisation checks.
                ICSInitializer.getInstance().init(MenuActivity.this, new ICSInitializer.InitializeFinishListener() {
                    @Override
                    public void finishInitialize() {
                        isClicked = false;
                        gotoDetect(menu);


                    }
                });
                return;
            }
            // With GPS disabled, the alert's listener clears isClicked so that the user can tap
            // the card again after enabling GPS.
            showAlert(getResources().getString(R.string.unableGPS), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    isClicked = false;
                }
            }, null);
        }
    }


    /**
     * Routes the view-based finish through the same quit confirmation as the back key.
     */
    @Override
    public void finish(View v) {
        onBackPressed();
    }


    /**
     * Requests only the permissions that are missing and returns false, passing menuCode as the
     * request code so that onRequestPermissionsResult can resume the same menu.
     */
    private boolean checkPermissions(int menuCode) {
        List<String> permissionsToRequest = new ArrayList<>();

        for (String per : permissions) {
            if(ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(per);
            }
        }

        if(permissionsToRequest.isEmpty()) {
            return true;

        }else{
            ActivityCompat.requestPermissions(this,permissionsToRequest.toArray(new String[permissionsToRequest.size()])
                                                                    , menuCode);

            return false;
        }

    }


        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // An empty result array, as when the request is interrupted, leads to no navigation.
        if(grantResults.length > 0) {

            boolean granted = true;

            for(int grant : grantResults) {
                if(grant != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }

            // Navigation happens only when every requested permission was granted; if any was
            // denied, the tap is dropped.
            if(granted) {
                    // Request codes outside the six menu constants fall through without any
                    // navigation.
                    switch (requestCode) {

                        case STOCK:
                            if (grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                                gotoDetect(Menu.WH);

                            }
                            return;
                        case RELEASE:

                            if (grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                gotoDetect(Menu.RL);
                            }
                            return;
                        case SELL:

                            if (grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                gotoDetect(Menu.SL);
                            }

                            return;
                        case REFUND:

                            if (grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                gotoDetect(Menu.TB);
                            }

                            return;
                        case PACKING:

                            if (grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                                gotoDetect(Menu.PK);
                            }

                            return;

                        case UNPACKING:

                            if (grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                gotoDetect(Menu.UP);
                            }

                            return;
                    }
                }
            }
        }
}
