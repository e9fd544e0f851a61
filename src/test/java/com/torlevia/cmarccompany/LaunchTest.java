/*
 * Drives the launch screen under Robolectric through five paths. On a first run it explains and
 * then requests storage permissions. Cancelling the explanation, or a partial denial, closes it. A
 * forced update opens the store page, an app-info error shows an alert, and a saved login goes
 * straight to the menu. The permission tests pass results back by hand: the explanation's result
 * goes in through receiveResult, then the request result goes in through
 * onRequestPermissionsResult with request code 10, so each step must follow the one the splash has
 * just started.
 */
package com.torlevia.cmarccompany;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.torlevia.cmarccompany.activity.AuthorityActivity;
import com.torlevia.cmarccompany.activity.MenuActivity;
import com.torlevia.cmarccompany.activity.SignInActivity;
import com.torlevia.cmarccompany.activity.SplashActivity;
import com.torlevia.cmarccompany.app.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    /**
     * Both storage permissions, in the order the splash is expected to request them;
     * assertArrayEquals also checks the order.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void firstLaunchExplainsAsksAndGoesOnToSignIn() {
        // Denied up front so the splash takes the explanation path instead of going straight on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        SplashActivity splash = launch();
        answerExplanation(splash, true);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        // Granted in the shadow application before the callback, so a later permission check
        // agrees with the result array passed in.
        grant(STORAGE);
        splash.onRequestPermissionsResult(10, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The app-info reply is awaited first, then 1500 ms of main-looper time is advanced before
        // the next screen is expected.
        waitFor(() -> AppController.getInstance().getAppInitialInfo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        next(splash, SignInActivity.class);
    }

    @Test
    public void cancelOrDenialClosesSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        SplashActivity splash = launch();
        // false presses back on the explanation, so the splash receives that screen's cancel
        // result and must finish.
        answerExplanation(splash, false);
        assertTrue(splash.isFinishing());

        // A fresh splash: this time the explanation is accepted, but one of the two permissions
        // comes back denied, which alone is enough to finish it.
        splash = launch();
        answerExplanation(splash, true);
        splash.onRequestPermissionsResult(10, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forcedUpdateShowsUpdatePrompt() {
        server.setForceUpdate(true);
        SplashActivity splash = launch();
        press(alert(str(R.string.needToUpdate)), DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + splash.getPackageName(), market.getDataString());
        assertTrue(splash.isFinishing());
        // The same 1500 ms is advanced to show that nothing else is started once the update prompt
        // has finished the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void appInfoErrorShowsAlertAndCloses() {
        // Without its "ids" field the request is refused by the server (a non-200 result code).
        String ids = AppController.ids;
        // The field is static, so it is restored in finally; otherwise the null would carry into
        // later tests in the same JVM.
        AppController.ids = null;
        try {
            SplashActivity splash = launch();
            press(alert(str(R.string.unknownError)), DialogInterface.BUTTON_POSITIVE);
            assertTrue(splash.isFinishing());
        } finally {
            AppController.ids = ids;
        }
    }

    @Test
    public void savedLoginOpensMenuOnNextLaunch() {
        // Reaching the menu as this account leaves a login behind, and launchTo then expects a new
        // launch to land on MenuActivity.
        menu("mf_admin");
        launchTo(MenuActivity.class);
    }

    /** Opens the explanation the splash starts, taps OK (or goes back) and hands its result back. */
    private static void answerExplanation(SplashActivity splash, boolean ok) {
        // The splash starts the explanation for a result, so the intent is taken from the
        // started-for-result queue rather than the plain started one.
        ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(AuthorityActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity authority = Robolectric.buildActivity(AuthorityActivity.class, started.intent).setup().get();
        // OK taps the button and cancel is a back press; both must finish the explanation screen.
        if (ok) click(authority, R.id.activity_authority_bt_ok);
        else authority.onBackPressed();
        assertTrue(authority.isFinishing());
        // Passes the explanation's result code and intent to the splash as the system would, then
        // idles the main looper so the splash's reaction has run before anything is asserted.
        shadowOf(splash).receiveResult(started.intent, shadowOf(authority).getResultCode(),
                shadowOf(authority).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
