/*
 * A callback interface with one method, takeCameraWhenError, for implementers.
 */
package applocker.nt.masterapplock.interfaces;

public interface CameraHideCallback {
    void takeCameraWhenError();
}
