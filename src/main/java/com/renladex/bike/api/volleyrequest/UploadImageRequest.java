/*
 * Holds the metadata for an image upload as a request body model, with the file itself kept in a
 * transient field.
 */
package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

import java.io.File;

public class UploadImageRequest implements RequestModel {
    /**
     * Being transient, the File is skipped by serializers that honor the keyword, such as Gson by
     * default.
     */
    public transient File UploadFile;
    public String Application = "GlobalBike";
    public String Usage = "GlobalBike";
    public String kind = "Image";
}
