package net.jalleza.compass3d;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live preview of the camera it is handed, shown under the compass overlay.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    // Filled by Compass3D.getCameraInstance
    static int mNumberOfCameras;
    static int mDefaultCameraId;
    static int mCurrentCamera;
    static int mCameraCurrentlyLocked;
    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Restart the preview on the changed surface
        mCamera.stopPreview();
        surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is already gone when onPause released it
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Stop the preview and let the camera go, so that another app can open it
     */
    public void onPause() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
