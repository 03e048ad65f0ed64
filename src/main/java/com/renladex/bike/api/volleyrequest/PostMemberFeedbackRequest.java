/*
 * Builds a POST request that submits a member feedback body to "/MemberFeedbacks". The response is
 * parsed into the generic ResponseModel.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.MemberFeedback;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;
import com.bratarel.loginlib.model.response.ResponseModel;

public class PostMemberFeedbackRequest extends SessionIdHeaderRequest<ResponseModel> {
    /**
     * 客户反馈信息接口
     *
     * @param tag
     * @param memberFeedback
     * @param callback
     */
    public PostMemberFeedbackRequest(Object tag, MemberFeedback memberFeedback, ApiCallback<ResponseModel> callback) {
        // The overload taking a base URL targets the ads host rather than the default API base,
        // while still adding the session id.
        super(Method.POST, ApiClient.getAbsoluteUrlWithSessionId(ApiClient.BASE_ADS_URL, "/MemberFeedbacks"),
                memberFeedback, ResponseModel.class, callback);
        setTag(tag);
    }
}
