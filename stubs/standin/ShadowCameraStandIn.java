package standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the camera device: Robolectric's camera with takePicture handing its jpeg
 * callback the JPEG bytes that the caller chose with setPicture.
 */
@Implements(Camera.class)
public class ShadowCameraStandIn extends ShadowCamera {

    private static byte[] picture = new byte[0];

    @RealObject
    private Camera camera;

    public static void setPicture(byte[] jpeg) {
        picture = jpeg;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }
}
