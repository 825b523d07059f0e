// Stand-in for me.dm7.barcodescanner.zbar.Result (served as me.dm7.barcodescanner:zbar 1.8.4, but
// that library needs its native ZBar code and a camera). Real names, checked with javap: the
// decoded text and format of one scan, read by me.welretor.ui.LeadScannerActivity.
package me.dm7.barcodescanner.zbar;

/** One decoded barcode: its text and its format. */
public class Result {

    private String contents;
    private BarcodeFormat barcodeFormat;

    public Result() {
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setBarcodeFormat(BarcodeFormat barcodeFormat) {
        this.barcodeFormat = barcodeFormat;
    }

    public String getContents() {
        return contents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }
}
