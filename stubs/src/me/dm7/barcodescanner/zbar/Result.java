// Stand-in for the zbar scanner (me.dm7.barcodescanner.zbar.Result): one scanned barcode, its text
// and its kind.
package me.dm7.barcodescanner.zbar;

public class Result {
    private final String mContents;
    private final BarcodeFormat mBarcodeFormat;

    Result(String contents, BarcodeFormat barcodeFormat) {
        mContents = contents;
        mBarcodeFormat = barcodeFormat;
    }

    public String getContents() {
        return mContents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return mBarcodeFormat;
    }
}
