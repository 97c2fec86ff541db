/*
 * SurfaceView that opens the camera with the current facing, turns its preview to match the
 * display, and draws it on this view's surface. initCamera opens and starts the camera,
 * releaseCamera stops and frees it, and flipCamera does both around a change of facing.
 */
package com.welmevan.cyanideandhappiness.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the live preview of the front camera, or of the back camera once flipped.
 */
public class CFPCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public boolean frontCamera = true;
    private Camera camera;

    public CFPCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public Camera getCamera() {
        return camera;
    }

    public void initCamera(Activity activity) {
        int facing = frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int cameraId = CameraUtil.getCameraId(facing);
        // Does nothing when a camera is already open, or when no camera faces this way; in the
        // second case camera stays null.
        if (camera != null || cameraId < 0) {
            return;
        }
        camera = Camera.open(cameraId);
        camera.setDisplayOrientation(CameraUtil.getRotationAngle(activity, facing));
        startPreview(getHolder());
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void flipCamera(Activity activity) {
        // Release must come first, because initCamera does nothing while a camera is still held.
        // If no camera has the new facing, frontCamera is still toggled and camera stays null.
        releaseCamera();
        frontCamera = !frontCamera;
        initCamera(activity);
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If initCamera ran before the surface existed, the preview is started again here once it
        // does.
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
