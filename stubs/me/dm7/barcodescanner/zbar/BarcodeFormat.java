// Stand-in for me.dm7.barcodescanner.zbar.BarcodeFormat (served as me.dm7.barcodescanner:zbar
// 1.8.4, but that library needs its native ZBar code and a camera). Real names, checked with
// javap; only the members me.welretor.ui.LeadScannerActivity uses.
package me.dm7.barcodescanner.zbar;

/** A barcode symbology, identified by its ZBar symbol type number. */
public class BarcodeFormat {

    /** QR code; 64 is ZBar's symbol type for QR. */
    public static final BarcodeFormat QRCODE = new BarcodeFormat(64, "QRCODE");

    private final int id;
    private final String name;

    public BarcodeFormat(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
