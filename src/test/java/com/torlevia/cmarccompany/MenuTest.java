/*
 * Covers the main menu and what it leads to. It checks which blocks each account type sees and the
 * version and quit dialogs. It checks that settings carry over to the scan screen and that logout
 * or an expired token returns to sign-in. It also covers the scan screen closing when the app goes
 * to the background, and a scan tap made before the scanner parameters are loaded. The helpers
 * walk menu, then my menu, then settings, and open the scan screen after granting camera and
 * location, turning GPS on and registering a legacy camera. stop() plays the system pausing and
 * then stopping a screen through instrumentation.
 */
package com.torlevia.cmarccompany;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torlevia.cmarccompany.activity.DetectActivity;
import com.torlevia.cmarccompany.activity.MenuActivity;
import com.torlevia.cmarccompany.activity.MyMenuActivity;
import com.torlevia.cmarccompany.activity.SettingsActivity;
import com.torlevia.cmarccompany.activity.SignInActivity;
import com.torlevia.cmarccompany.activity.StockStatusActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.icscamera.ICSInitializer;
import com.torlevia.stubs.host.Host;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestBase {

    @Test
    public void mainMenuHidesStoreMenuForDstShowsVersionsAndAsksBeforeQuitting() {
        // The alert joins the installed version, 1.0.0 here, and the server's latest version with
        // a newline, and must match character for character.
        server.setCurrentVersionName("2.0.1");
        MenuActivity menu = menu("dst_admin");
        // A dst account hides the store menu block but keeps staff management; the mf_staff1 test
        // checks the reverse.
        assertEquals(View.GONE, menu.findViewById(R.id.activity_menu_ll_storemenu).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.activity_menu_ll_managestaff).getVisibility());

        click(menu, R.id.activity_menu_ll_verision);
        press(alert(str(R.string.currentVersion) + " : 1.0.0\n" + str(R.string.lastVersion) + " : 2.0.1"),
                DialogInterface.BUTTON_POSITIVE);

        // The negative answer keeps the menu open; only the positive answer on the second back
        // press finishes it.
        menu.onBackPressed();
        press(alert(str(R.string.quitMessage)), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        press(alert(str(R.string.quitMessage)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void staffOfOtherTypesSeesStoreMenuButNotStaffManagement() {
        MenuActivity menu = menu("mf_staff1");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.activity_menu_ll_storemenu).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.activity_menu_ll_managestaff).getVisibility());
    }

    @Test
    public void settingsAreSavedAndUsedByTheScanScreen() {
        MenuActivity menu = menu("mf_admin");
        SettingsActivity settings = settings(myMenu(menu));
        // Each switch is toggled once from its default, and the scan screen then reads the result:
        // sound and vibrate off, left hand on.
        settings.findViewById(R.id.activity_settings_sw_sound).performClick();
        settings.findViewById(R.id.activity_settings_sw_vibrate).performClick();
        settings.findViewById(R.id.activity_settings_sw_lefthand).performClick();
        // Left-handed, the title bar's back image is the way out.
        click(settings, R.id.back);
        assertTrue(settings.isFinishing());

        DetectActivity detect = detect(menu);
        assertFalse(((Switch) detect.findViewById(R.id.sliding_menu_sound)).isChecked());
        assertFalse(((Switch) detect.findViewById(R.id.sliding_menu_vibrate)).isChecked());
        assertTrue(((Switch) detect.findViewById(R.id.sliding_menu_lefthand)).isChecked());
        // In left-handed mode the left back image is shown and the right one is hidden.
        assertEquals(View.VISIBLE, detect.findViewById(R.id.back).getVisibility());
        assertEquals(View.GONE, detect.findViewById(R.id.iv_rightback).getVisibility());
    }

    @Test
    public void logoutOpensSignInAndForgetsTheLogin() {
        MenuActivity menu = menu("mf_admin");
        MyMenuActivity myMenu = myMenu(menu);
        click(myMenu, R.id.activity_mymenu_ll_logout);
        Intent intent = shadowOf(myMenu).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TASK, together with both screens finishing, leaves no menu under the sign-in
        // screen.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(menu.isFinishing() && myMenu.isFinishing());

        // A new launch must now land on sign-in, which shows the saved login is gone.
        launchTo(SignInActivity.class);
    }

    @Test
    public void expiredLoginGoesBackToSignIn() {
        MenuActivity menu = menu("mf_staff1");
        // Tokens are dropped after the menu is open, so the stock list request is refused and
        // sends the user back to sign-in, finishing the screens below it.
        server.dropTokens();
        click(menu, R.id.activity_menu_ll_stockstatus);
        StockStatusActivity stock = next(menu, StockStatusActivity.class);
        next(stock, SignInActivity.class);
        assertTrue(menu.isFinishing() && stock.isFinishing());

        launchTo(SignInActivity.class);
    }

    @Test
    public void leavingTheAppClosesTheScanScreen() {
        MenuActivity menu = menu("mf_admin");
        DetectActivity detect = detect(menu);
        // A copy of the shared activity list, so removing entries does not touch AppController's
        // list.
        ArrayList<Activity> others = new ArrayList<>(AppController.actList);
        others.remove(detect);
        // The screens under the scan screen stop first; the app is still in front.
        for (Activity activity : others) stop(activity);
        assertFalse(detect.isFinishing());
        // The scan screen stops last: the app has gone to the background.
        stop(detect);
        // Only the scan screen finishes; the menu under it stays.
        assertTrue(detect.isFinishing());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void leavingFromAnotherScreenStillClosesAnOpenScanScreen() {
        MenuActivity menu = menu("mf_admin");
        DetectActivity detect = detect(menu);
        ArrayList<Activity> others = new ArrayList<>(AppController.actList);
        others.remove(detect);
        others.remove(menu);
        for (Activity activity : others) stop(activity);
        stop(detect);
        // Stopping the scan screen while the menu is still running does not finish it yet.
        assertFalse(detect.isFinishing());
        // The menu is the last to stop, while the scan screen is still kept.
        stop(menu);
        assertTrue(detect.isFinishing());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void scanMenuTappedBeforeTheScannerIsReadyOpensTheScanScreenOnceItIs() {
        MenuActivity menu = menu("mf_admin");
        Host.grantCameraAndLocation();
        Host.gpsOn();
        Host.registerLegacyCamera();
        // A scanner whose parameters are not loaded yet: the tap loads them first.
        ReflectionHelpers.setStaticField(ICSInitializer.class, "instance", null);
        click(menu, R.id.activity_menu_cv_stock);
        // Loading the parameters first must not be reported as GPS being off; once loaded, the
        // scan screen opens.
        assertFalse(alertShowing(str(R.string.unableGPS)));
        next(menu, DetectActivity.class);
    }

    /**
     * The menu's settings block opens MyMenuActivity; settings() then goes one step further to the
     * settings screen.
     */
    static MyMenuActivity myMenu(MenuActivity menu) {
        click(menu, R.id.activity_menu_ll_settings);
        return next(menu, MyMenuActivity.class);
    }

    static SettingsActivity settings(MyMenuActivity myMenu) {
        click(myMenu, R.id.activity_mymenu_ll_settings);
        return next(myMenu, SettingsActivity.class);
    }

    /** Opens the stock-in scan screen with the permissions, GPS and a LEGACY camera in place. */
    static DetectActivity detect(MenuActivity menu) {
        Host.grantCameraAndLocation();
        Host.gpsOn();
        Host.registerLegacyCamera();
        // The splash's parameter load is done first, so that the tap opens the scan screen at once.
        waitFor(() -> ICSInitializer.getInstance().isInitialize());
        click(menu, R.id.activity_menu_cv_stock);
        return next(menu, DetectActivity.class);
    }

    /** The system pausing and stopping a screen, as when it is covered or the app leaves. */
    static void stop(Activity activity) {
        // Pause before stop, the order the system uses; neither call finishes the activity, so any
        // finishing seen afterwards is the app's own reaction.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
    }
}
