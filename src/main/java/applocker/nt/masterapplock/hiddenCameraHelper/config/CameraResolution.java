/*
 * Holds int codes for high, medium and low picture resolution. The private constructor throws, so
 * the class serves only as a holder for these constants.
 */
package applocker.nt.masterapplock.hiddenCameraHelper.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class CameraResolution {
    private CameraResolution() {
        throw new RuntimeException("Cannot initiate CameraResolution.");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SupportedResolution {

    }

    public static final int HIGH_RESOLUTION = 2006;

    public static final int MEDIUM_RESOLUTION = 7895;

    public static final int LOW_RESOLUTION = 7821;
}
