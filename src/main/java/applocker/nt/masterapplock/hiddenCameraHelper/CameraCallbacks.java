/*
 * Callbacks through which a camera helper hands back a captured image file or an int error code.
 */
package applocker.nt.masterapplock.hiddenCameraHelper;

import android.support.annotation.NonNull;

import java.io.File;

interface CameraCallbacks {

    void onImageCapture(@NonNull File imageFile);

    void onCameraError(int errorCode);
}
