/*
 * Coordinates decoding across two threads. The constructor sets the reader's formats, starts the
 * decode thread, starts the preview and requests the first frame, which the camera delivers to the
 * worker handler. The worker decodes and posts decode_succeeded or decode_failed back to this
 * main-thread handler. A failure asks for the next frame; a success goes to CaptureActivity, and
 * the loop waits until restart_preview arrives. The running flag, cleared by quitSynchronously,
 * makes both handlers drop late messages.
 */
package scan;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.CaptureActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the preview-decode loop of CaptureActivity: frames are decoded on a worker thread and a
 * found code is handed to the activity on the main thread. decodeMode 0x100 reads 1D barcodes,
 * 0x200 QR codes, 0x300 both.
 */
public final class CaptureHandler extends Handler {

    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean running = true;

    public CaptureHandler(CaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        // Formats are added only for the bits that are set, so a mode with neither bit, such as 0,
        // leaves the list empty.
        List<BarcodeFormat> formats = new ArrayList<>();
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.ITF);
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        decodeThread.start();
        // This handler is built after start() because the thread's looper only exists once the
        // thread runs. Decode messages are handled here, off the main thread.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (running && message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode_succeeded) {
            activity.handleDecode((Result) message.obj, message.getData());
        } else if (message.what == R.id.decode_failed || message.what == R.id.restart_preview) {
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    /**
     * The frame comes in landscape while the screen is portrait, so it is turned a quarter before
     * the crop rectangle (in portrait frame pixels) is cut out of it.
     */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) is written to row x, column height-1-y of an image that is height
                // pixels wide, which is a clockwise turn. For a 4×2 frame, (0,0) lands at index 1
                // and (3,1) at index 6. Only the first width×height bytes, the luminance plane,
                // are moved.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Rect rect = activity.getCropRect();
        Result result = null;
        try {
            // After the turn the data is height pixels wide and width pixels tall, which is why
            // the arguments are swapped. A crop that does not fit throws IllegalArgumentException,
            // which is handled like an unreadable frame.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
                    rect.left, rect.top, rect.width(), rect.height(), false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // The reader's state is cleared between frames, whether or not decoding succeeded.
            reader.reset();
        }
        if (result != null) {
            Message message = obtainMessage(R.id.decode_succeeded, result);
            message.setData(new Bundle());
            message.sendToTarget();
        } else {
            sendEmptyMessage(R.id.decode_failed);
        }
    }

    public void quitSynchronously() {
        // The flag is cleared first so that any message still in flight on either handler is
        // ignored. Then the preview stops, the decode thread quits and is waited for at most 500
        // ms, and queued results are removed so handleDecode cannot fire after quitting.
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.restart_preview);
    }
}
