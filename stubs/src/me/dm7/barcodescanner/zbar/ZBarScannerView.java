// Stand-in for the zbar scanner (me.dm7.barcodescanner.zbar.ZBarScannerView) over the served
// me.dm7.barcodescanner:core camera view. The native zbar decoder is built for devices only, so
// this view decodes nothing from the camera's frames: a scan is delivered to it through
// deliverScan, as the camera and decoder would, and it hands the result handler a Result as the
// library does, once per resumeCameraPreview.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import me.dm7.barcodescanner.core.BarcodeScannerView;

public class ZBarScannerView extends BarcodeScannerView {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private List<BarcodeFormat> mFormats;
    private ResultHandler mResultHandler;

    public ZBarScannerView(Context context) {
        super(context);
    }

    /**
     * A null list looks for every kind of barcode.
     */
    public void setFormats(List<BarcodeFormat> formats) {
        mFormats = formats;
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
        super.resumeCameraPreview();
    }

    /**
     * Frames from the camera carry nothing this view can decode; it keeps asking for the next one.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mResultHandler != null && camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * A barcode of the given kind and text seen by the camera. A kind the view is not set to look
     * for is not seen; otherwise the preview stops and the result handler, which is then cleared
     * until resumeCameraPreview, gets the Result on the main thread.
     */
    public void deliverScan(String contents, BarcodeFormat format) {
        if (mFormats != null && !mFormats.contains(format)) {
            return;
        }
        final Result result = new Result(contents, format);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ResultHandler resultHandler = mResultHandler;
                mResultHandler = null;
                stopCameraPreview();
                if (resultHandler != null) {
                    resultHandler.handleResult(result);
                }
            }
        });
    }
}
