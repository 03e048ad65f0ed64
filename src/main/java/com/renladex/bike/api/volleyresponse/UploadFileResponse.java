/*
 * Response to a file upload, returning the resulting URL.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 上传图片Response
 */
public class UploadFileResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public String url;
    }
}
