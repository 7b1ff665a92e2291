/*
 * Holds int codes that name the rear or front camera, in a class whose constructor throws, so it
 * is never instantiated.
 */
package applocker.nt.masterapplock.hiddenCameraHelper.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class CameraFacing {
    private CameraFacing() {
        throw new RuntimeException("Cannot initialize this class.");
    }

    /**
     * This marker annotation has source retention only, so it is gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SupportedCameraFacing {

    }

    public static final int REAR_FACING_CAMERA = 0;

    public static final int FRONT_FACING_CAMERA = 1;
}
