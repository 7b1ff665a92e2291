package applocker.nt.masterapplock.hiddenCameraHelper;

import android.content.Context;

import applocker.nt.masterapplock.hiddenCameraHelper.config.CameraFacing;
import applocker.nt.masterapplock.hiddenCameraHelper.config.CameraResolution;

import java.io.File;

/**
 * What HiddenCameraService takes: which camera, the picture size and rotation, and the file that
 * the picture is written to.
 */
public class CameraConfig {
    private Context context;
    private int facing = CameraFacing.REAR_FACING_CAMERA;
    private int resolution = CameraResolution.MEDIUM_RESOLUTION;
    private int imageRotation;
    private int imageFormat;
    private int focus;
    private File imageFile;

    public Builder getBuilder(Context context) {
        this.context = context;
        return new Builder();
    }

    int getFacing() {
        return facing;
    }

    int getResolution() {
        return resolution;
    }

    int getImageRotation() {
        return imageRotation;
    }

    File getImageFile() {
        return imageFile;
    }

    public class Builder {
        public Builder setCameraFacing(@CameraFacing.SupportedCameraFacing int cameraFacing) {
            facing = cameraFacing;
            return this;
        }

        public Builder setCameraResolution(@CameraResolution.SupportedResolution int cameraResolution) {
            resolution = cameraResolution;
            return this;
        }

        public Builder setImageRotation(int rotation) {
            imageRotation = rotation;
            return this;
        }

        public Builder setImageFormat(int format) {
            imageFormat = format;
            return this;
        }

        public Builder setCameraFocus(int cameraFocus) {
            focus = cameraFocus;
            return this;
        }

        /**
         * The picture goes to the app's files folder, named by the time it was asked for.
         */
        public CameraConfig build() {
            imageFile = new File(context.getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpeg");
            return CameraConfig.this;
        }
    }
}
