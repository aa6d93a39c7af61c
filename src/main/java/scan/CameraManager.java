/*
 * Drives the camera for scanning. openDriver opens the camera once, picks and applies a preview
 * size, turns the display for portrait and binds the surface. startPreview and stopPreview toggle
 * the preview together with a previewing flag, and requestPreviewFrame delivers one frame per call
 * to a handler. The order matters: frames are only requested while previewing, and closeDriver
 * stops the preview before releasing, so the camera can be opened again later.
 */
package scan;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera, shows its preview on the given surface and hands single preview frames
 * to a handler. The resolution is the supported preview size closest to the screen's pixel count.
 */
public final class CameraManager {

    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("Camera.open() failed");
            }
            camera = theCamera;
        }
        Camera.Parameters parameters = theCamera.getParameters();
        // The current preview size is the first candidate, so it stays unless a supported size is
        // strictly closer; on a tie the earlier size is kept.
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        int screen = context.getResources().getDisplayMetrics().widthPixels * context.getResources().getDisplayMetrics().heightPixels;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                // For a 1080×1920 screen (2,073,600 pixels), 1280×720 (921,600) is off by
                // 1,152,000 while 1920×1080 is off by 0, so 1920×1080 is chosen. Only the area
                // counts, not the orientation.
                if (best == null || Math.abs(s.width * s.height - screen) < Math.abs(best.width * best.height - screen)) {
                    best = s;
                }
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        theCamera.setParameters(parameters);
        theCamera.setDisplayOrientation(90);
        cameraResolution = new Point(best.width, best.height);
        theCamera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // The one-shot callback is cleared first so that a pending frame request cannot fire
            // after the preview has stopped.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame arrives at handler as message what, with the NV21 bytes in obj and
     * the frame width and height in arg1 and arg2.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    // The width and height sent are the preview size chosen in openDriver, which
                    // is landscape, not the portrait screen size.
                    handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                }
            });
        }
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }
}
