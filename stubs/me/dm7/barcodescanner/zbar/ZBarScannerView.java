// Stand-in for me.dm7.barcodescanner.zbar.ZBarScannerView (served as me.dm7.barcodescanner:zbar
// 1.8.4, but that library needs its native ZBar code and a camera). Real names, checked with
// javap; only the members me.welretor.ui.LeadScannerActivity uses. A camera device, so this is
// a plain stand-in: an empty view that tracks whether the camera preview would be running and
// which handler would get the next scan. There is no camera here, so no scan ever arrives.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The camera preview that scans barcodes and hands each result to its ResultHandler. */
public class ZBarScannerView extends FrameLayout {

    /** Gets each scanned barcode. */
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean cameraStarted;
    private boolean previewing;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public ZBarScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /** Sets who gets the next scan. */
    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** Opens the camera and starts the preview; without a camera no frame will ever come. */
    public void startCamera() {
        cameraStarted = true;
        previewing = true;
    }

    /** Stops the preview and releases the camera. */
    public void stopCamera() {
        cameraStarted = false;
        previewing = false;
    }

    /**
     * After a scan the preview pauses and the handler is dropped; this sets the handler and
     * restarts the preview so the next barcode is delivered.
     */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        previewing = cameraStarted;
    }
}
