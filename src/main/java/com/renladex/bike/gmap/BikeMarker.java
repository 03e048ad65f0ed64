/*
 * Loads the locally stored icon file for a bike, scales it to a 35 dp square bitmap and sets it on
 * the wrapped map marker. If there is no local path, no file or a failed decode, it returns early
 * and the marker keeps whatever icon it had.
 */
package com.renladex.bike.gmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.renladex.bike.MainApplication;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.util.BikeIconManager;
import com.google.android.gms.maps.model.Marker;
import com.bratarel.loginlib.util.DimenUtil;

import java.io.File;

public class BikeMarker  extends GMarker implements LLYBikeMarker {

    public BikeMarker(Marker m){
        super(m);
    }

    @Override
    public void setIcon(final Bike bike) {
        File file = null;
        final String path = BikeIconManager.getIns().getLocalPath(bike.icon);
        if (TextUtils.isEmpty(path)) {
            return;
        }

        file = new File(path);
        if (file == null || !file.exists()) {
            return;
        }

        Bitmap oldBm = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (oldBm == null) {
            return;
        }
        int width = oldBm.getWidth();
        int height = oldBm.getHeight();

        final float newWidth = DimenUtil.dpToPx(MainApplication.getApplication(), 35);
        final float newHeight = newWidth;

        // Each axis is scaled separately, so the result is always square whatever the source
        // shape. If 35 dp converts to 105 px, a 70x140 image gets factors 1.5 and 0.75.
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBm = Bitmap.createBitmap(oldBm, 0, 0, width, height, matrix, true);
        setIcon(newBm);
    }
}
