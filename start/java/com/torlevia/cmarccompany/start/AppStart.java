package com.torlevia.cmarccompany.start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.os.Looper;
import android.view.View;

import com.torlevia.cmarccompany.AppTestBase;
import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.AuthorityActivity;
import com.torlevia.cmarccompany.activity.DetectActivity;
import com.torlevia.cmarccompany.activity.MenuActivity;
import com.torlevia.cmarccompany.activity.SignInActivity;
import com.torlevia.cmarccompany.activity.SplashActivity;
import com.torlevia.stubs.host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README: mvn test -Pstart): a new user's first run under Robolectric, against the
 * server replacement. SplashActivity is launched as the manifest declares it; the host answers the
 * permission requests and gives a camera and a location. Each screen reached is printed and saved as target/screens/NN-Name.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    int shots;

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = launch();
        show(splash);

        // No storage permission yet: the explanation comes first.
        Intent intent = waitFor(() -> shadowOf(splash).getNextStartedActivityForResult()).intent;
        AuthorityActivity authority = Robolectric.buildActivity(AuthorityActivity.class, intent).setup().get();
        show(authority);
        click(authority, R.id.activity_authority_bt_ok);
        shadowOf(splash).receiveResult(intent, Activity.RESULT_OK, null);

        // The system asks; the host grants.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Robolectric keeps the explanation's and the permission screen's intents; the screens
        // that follow are read newest first, so a slow sign-in would otherwise meet these.
        shadowOf(splash).clearNextStartedActivities();
        grant(asked);
        splash.onRequestPermissionsResult(10, asked, new int[asked.length]);
        waitFor(() -> com.torlevia.cmarccompany.app.AppController.getInstance().getAppInitialInfo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        SignInActivity signIn = next(splash, SignInActivity.class);
        show(signIn);

        // The seeded manager signs in with the code from the server's outbox.
        login(signIn, "mf_admin");
        MenuActivity menu = next(signIn, MenuActivity.class);
        show(menu);

        // The device: a camera, camera and location permissions, a location with its address.
        Host.registerLegacyCamera();
        Host.grantCameraAndLocation();
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "上海市黄浦区人民大道200号");
        address.setCountryCode("CN");
        Host.giveLocation(31.2304, 121.4737, address);

        // The stock-in card opens the scanning screen.
        click(menu, R.id.activity_menu_cv_stock);
        DetectActivity detect = next(menu, DetectActivity.class);
        Host.showSurfaces(detect);
        waitFor(() -> detect.getLastLocationCode());
        show(detect);
    }

    void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
