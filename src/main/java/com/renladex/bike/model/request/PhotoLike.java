/*
 * Like request for a photo whose id arrives as a string but is stored as a long.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.util.NumericUtil;
import com.bratarel.loginlib.model.request.RequestModel;

public class PhotoLike implements RequestModel {

    /**
     * this is a long value
     */
    private long photoId;

    private PhotoLike() {}

    public static PhotoLike newInstance(String photoId) {
        PhotoLike model = new PhotoLike();
        // 0 is passed to parseLongFromString as the default value.
        model.photoId = NumericUtil.parseLongFromString(photoId, 0);
        return model;
    }

    public long getPhotoId() {
        return photoId;
    }
}
