// Stand-in for the zbar scanner (me.dm7.barcodescanner.zbar.BarcodeFormat): a kind of barcode that
// the scanner is set to look for.
package me.dm7.barcodescanner.zbar;

public final class BarcodeFormat {
    public static final BarcodeFormat QRCODE = new BarcodeFormat("QRCODE");

    private final String mName;

    private BarcodeFormat(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
