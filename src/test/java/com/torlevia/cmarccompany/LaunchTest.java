package com.torlevia.cmarccompany;

import com.torlevia.cmarccompany.activity.SignInActivity;
import com.torlevia.cmarccompany.activity.SplashActivity;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchOpensSignIn() {
        SplashActivity splash = launch();
        waitFor(() -> com.torlevia.cmarccompany.app.AppController.getInstance().getAppInitialInfo());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        next(splash, SignInActivity.class);
    }
}
