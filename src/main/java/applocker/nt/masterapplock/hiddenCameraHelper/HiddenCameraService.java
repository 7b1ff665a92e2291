package applocker.nt.masterapplock.hiddenCameraHelper;

import android.Manifest;
import android.app.Service;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.support.v4.content.ContextCompat;

import applocker.nt.masterapplock.hiddenCameraHelper.config.CameraResolution;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * A service that takes pictures with no visible preview: the camera previews into a texture that
 * nothing shows. Results and errors arrive through CameraCallbacks.
 */
public abstract class HiddenCameraService extends Service implements CameraCallbacks {
    public static final int ERROR_CAMERA_OPEN_FAILED = 1122;
    public static final int ERROR_IMAGE_WRITE_FAILED = 9854;
    public static final int ERROR_CAMERA_PERMISSION_NOT_AVAILABLE = 5472;
    public static final int ERROR_DOES_NOT_HAVE_FRONT_CAMERA = 8722;
    public static final int ERROR_DOES_NOT_HAVE_OVERDRAW_PERMISSION = 3136;

    private Camera camera;
    private SurfaceTexture previewTexture;
    private CameraConfig cameraConfig;

    protected void startCamera(CameraConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            onCameraError(ERROR_CAMERA_PERMISSION_NOT_AVAILABLE);
            return;
        }
        if (!HiddenCameraUtils.canOverDrawOtherApps(this)) {
            onCameraError(ERROR_DOES_NOT_HAVE_OVERDRAW_PERMISSION);
            return;
        }
        int cameraId = findCamera(cameraConfig.getFacing());
        if (cameraId < 0) {
            onCameraError(ERROR_DOES_NOT_HAVE_FRONT_CAMERA);
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            // Largest first: high takes the first size, medium the middle one, low the last.
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            Collections.sort(sizes, new PictureSizeComparator());
            int resolution = cameraConfig.getResolution();
            Camera.Size size = sizes.get(resolution == CameraResolution.HIGH_RESOLUTION ? 0
                    : resolution == CameraResolution.MEDIUM_RESOLUTION ? sizes.size() / 2 : sizes.size() - 1);
            parameters.setPictureSize(size.width, size.height);
            parameters.setRotation(cameraConfig.getImageRotation());
            camera.setParameters(parameters);
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            onCameraError(ERROR_CAMERA_OPEN_FAILED);
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing when startCamera failed, as that failure was already reported.
     */
    protected void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, (data, camera) -> {
            try (FileOutputStream out = new FileOutputStream(cameraConfig.getImageFile())) {
                out.write(data);
            } catch (IOException e) {
                onCameraError(ERROR_IMAGE_WRITE_FAILED);
                return;
            }
            onImageCapture(cameraConfig.getImageFile());
        });
    }

    protected void finishCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }
}
