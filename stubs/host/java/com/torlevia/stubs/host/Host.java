/*
 * The host's part under Robolectric — a device's camera, location and geocoder — not app code.
 * Shared by the tests and the app's start: a LEGACY camera whose surface and preview frames the host
 * drives, the camera and location permissions, and a location fix with its address.
 */
package com.torlevia.stubs.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.torlevia.stubs.shadows.ShadowHostCamera;
import com.torlevia.stubs.shadows.ShadowHostGeocoder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    private Host() {
    }

    /** One camera at the LEGACY hardware level, listed first (the app opens it through android.hardware.Camera). */
    public static void registerLegacyCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        shadowOf(app().getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    public static void grantCameraAndLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** GPS switched on, with no fix yet. */
    public static void gpsOn() {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** GPS on with a fix at the point; the geocoder knows the address there. */
    public static void giveLocation(double latitude, double longitude, Address address) {
        gpsOn();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        ShadowHostGeocoder.addAddress(address);
    }

    /**
     * The surfaces of the activity's SurfaceViews come up, as the window shows them: their holders'
     * callbacks get surfaceCreated, then surfaceChanged with the view's size, from a holder that
     * has a surface.
     */
    public static void showSurfaces(Activity activity) {
        for (SurfaceView view : surfaceViews(activity.getWindow().getDecorView(), new ArrayList<SurfaceView>())) {
            final Surface surface = new Surface(new SurfaceTexture(0));
            SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Surface getSurface() {
                    return surface;
                }
            };
            ArrayList<SurfaceHolder.Callback> callbacks = new ArrayList<>(((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder().getCallbacks());
            for (SurfaceHolder.Callback callback : callbacks) {
                callback.surfaceCreated(holder);
            }
            for (SurfaceHolder.Callback callback : callbacks) {
                callback.surfaceChanged(holder, PixelFormat.RGB_565, view.getWidth(), view.getHeight());
            }
        }
    }

    /** The camera opened last, or null. */
    public static Camera camera() {
        return ShadowHostCamera.opened();
    }

    /** Hands one NV21 frame of the preview size to the open camera's preview callback. */
    public static void frame(byte[] nv21) {
        shadowOf(camera()).invokePreviewCallback(nv21);
    }

    private static ArrayList<SurfaceView> surfaceViews(View view, ArrayList<SurfaceView> found) {
        if (view instanceof SurfaceView) {
            found.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaceViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
