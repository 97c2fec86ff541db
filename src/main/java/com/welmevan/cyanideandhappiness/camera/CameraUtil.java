/*
 * Camera lookup and preview orientation for the old Camera API. It finds a camera id by facing,
 * then combines that camera's mount angle with the current display rotation.
 */
package com.welmevan.cyanideandhappiness.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public class CameraUtil {

    /**
     * The id of the first camera facing the given way, or -1 when there is none.
     */
    public static int getCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Degrees that turn the camera's image upright for the activity's current display rotation.
     */
    public static int getRotationAngle(Activity activity, int facing) {
        int cameraId = getCameraId(facing);
        if (cameraId < 0) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so the sum is negated. A front camera mounted at 270
            // on an unrotated display gives (360 - 270) % 360 = 90; a back camera at 90 with the
            // display at 90 gives 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
