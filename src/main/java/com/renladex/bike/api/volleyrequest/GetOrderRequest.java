/*
 * Builds a GET request for the signed-in user's orders, filtered by order id, status and skip. It
 * is sent with the session id header and tagged for cancellation.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.android.volley.Request;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

public class GetOrderRequest extends SessionIdHeaderRequest<PutAndPostOrderResponse> {

    public GetOrderRequest(Object tag,
                           String orderId,
                           String nextChallengeStep,
                           String skip,
                           OrderStatus orderStatus,
                           ApiCallback<PutAndPostOrderResponse> callback) {
        // Parameters extend the query string that comes with the session id. nextChallengeStep is
        // sent under the name "includes". A null String or status is written as the literal text
        // "null", so callers must supply every value.
        super(Request.Method.GET, ApiClient.getAbsoluteUrlWithSessionId("/me/orders")
                + "&orderId=" + orderId
                + "&includes=" + nextChallengeStep
                + "&skip=" + skip
                + "&status=" + orderStatus
                , null,
                PutAndPostOrderResponse.class, callback);
        setTag(tag);
    }
}
