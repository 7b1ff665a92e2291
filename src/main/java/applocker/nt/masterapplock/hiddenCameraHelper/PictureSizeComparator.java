/*
 * Orders camera sizes by pixel area, largest first; for example, 1920x1080 sorts before 1280x720.
 */
package applocker.nt.masterapplock.hiddenCameraHelper;

import android.hardware.Camera;

import java.util.Comparator;

class PictureSizeComparator implements Comparator<Camera.Size> {
    @Override
    public int compare(Camera.Size o1, Camera.Size o2) {
        return o2.height * o2.width - o1.height * o1.width;
    }
}
