package com.torlevia.cmarccompany;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torlevia.cmarccompany.activity.MenuActivity;
import com.torlevia.cmarccompany.activity.SignInActivity;
import com.torlevia.cmarccompany.activity.SplashActivity;
import com.torlevia.cmarccompany.dialog.DialogCertification;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.stubs.server.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the manifest starts it, against the server replacement in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("cmarc.server", server.url());
        }
        server.reset();
        AppController.actList = null;
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static void grant(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
    }

    /** Runs the main looper until the condition holds, while the server answers on other threads. */
    protected static <T> T waitFor(Callable<T> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                T value = condition.call();
                if (value != null && !Boolean.FALSE.equals(value)) return value;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
        return null;
    }

    /** The launcher intent, as the system starts the app. */
    protected static SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Waits for the activity to start another screen of the given class and brings it up. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A next(final Activity from, Class<A> type) {
        Intent intent = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(from).getNextStartedActivity();
            }
        });
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether the newest alert is showing the given text. */
    protected static boolean alertShowing(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return false;
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null && text.contentEquals(message.getText());
    }

    /** Waits for an alert showing the given text. */
    protected static AlertDialog alert(final String text) {
        return waitFor(() -> alertShowing(text) ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
    }

    /** Waits for the newest dialog to be a showing one of the given class. */
    protected static Dialog shown(Class<? extends Dialog> type) {
        return waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
    }

    /** Taps an alert's button; its listener runs through the main looper. */
    protected static void press(AlertDialog alert, int which) {
        alert.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    /** Launches the app, lets the splash hand on, and returns the screen it opens. */
    protected static <A extends Activity> A launchTo(Class<A> type) {
        // A launch before this one left its app info behind; wait for this launch's own.
        AppController.getInstance().setAppInitialInfo(null);
        SplashActivity splash = launch();
        waitFor(() -> AppController.getInstance().getAppInitialInfo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return next(splash, type);
    }

    /** Asks for the certification code with the id and password, as the sign-in button does. */
    protected static void requestCode(SignInActivity signIn, String id, String password) {
        ((EditText) signIn.findViewById(R.id.activity_signin_et_id)).setText(id);
        ((EditText) signIn.findViewById(R.id.activity_signin_et_passwd)).setText(password);
        click(signIn, R.id.activity_signin_bt_signin);
    }

    /** Enters the code into the certification dialog and taps login. */
    protected static void enterCode(String code) {
        Dialog dialog = shown(DialogCertification.class);
        ((EditText) dialog.findViewById(R.id.dialog_certification_et_code)).setText(code);
        dialog.findViewById(R.id.dialog_certification_tv_login).performClick();
    }

    /** Asks for a new code (seeded password test1234) and logs in with it once it is in the outbox. */
    protected static void login(SignInActivity signIn, String id) {
        final int sent = server.outbox().size();
        requestCode(signIn, id, "test1234");
        waitFor(() -> server.outbox().size() > sent);
        enterCode(lastCode());
    }

    /** Signs in through the sign-in screen with the outbox's code. */
    protected static SignInActivity signIn(String id) {
        SignInActivity signIn = launchTo(SignInActivity.class);
        login(signIn, id);
        return signIn;
    }

    /** The code of the newest message in the server's outbox (waits for one). */
    protected static String lastCode() {
        List<String> outbox = waitFor(() -> server.outbox().isEmpty() ? null : server.outbox());
        String last = outbox.get(outbox.size() - 1);
        return last.substring(last.lastIndexOf(':') + 1);
    }

    /** Signs in and opens the main menu. */
    protected static MenuActivity menu(String id) {
        return next(signIn(id), MenuActivity.class);
    }

    protected static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
