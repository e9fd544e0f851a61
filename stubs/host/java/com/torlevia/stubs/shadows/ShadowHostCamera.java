/*
 * The host's legacy camera under Robolectric (a device's android.hardware.Camera), not app code:
 * Robolectric's ShadowCamera with a torch among its flash modes, also remembering the camera opened
 * last, so that the host can hand preview frames to the callback the app set on it.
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
        Camera.Parameters parameters = opened.getParameters();
        parameters.set("flash-mode-values", parameters.get("flash-mode-values") + "," + Camera.Parameters.FLASH_MODE_TORCH);
        opened.setParameters(parameters);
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
