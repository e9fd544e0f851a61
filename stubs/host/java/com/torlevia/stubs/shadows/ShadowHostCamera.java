/*
 * The host's legacy camera under Robolectric (a device's android.hardware.Camera), not app code:
 * Robolectric's ShadowCamera, also remembering the camera opened last, so that the host can hand
 * preview frames to the callback the app set on it.
 */
package com.torlevia.stubs.shadows;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowHostCamera extends ShadowCamera {

    private static volatile Camera opened;

    @Implementation
    protected static Camera open() {
        opened = ShadowCamera.open();
        return opened;
    }

    /** The camera opened last, or null. */
    public static Camera opened() {
        return opened;
    }

    @Resetter
    public static void reset() {
        opened = null;
    }
}
