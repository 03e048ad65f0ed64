/*
 * Builds a POST request that records a like on a rental photo. It is sent with the session id
 * header and parsed into the generic ResponseModel.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.PhotoLike;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;
import com.bratarel.loginlib.model.response.ResponseModel;

public class PostPhotoLikeRequest extends SessionIdHeaderRequest<ResponseModel> {

    public PostPhotoLikeRequest(Object tag, String rentalPhotoId, ApiCallback<ResponseModel> callback) {
        // The body is built from the photo id through PhotoLike.newInstance, so callers pass only
        // the id.
        super(Method.POST, ApiClient.getAbsoluteUrlWithSessionId("/rentalPhotoLikes"),
                PhotoLike.newInstance(rentalPhotoId), ResponseModel.class, callback);
        setTag(tag);
    }
}
