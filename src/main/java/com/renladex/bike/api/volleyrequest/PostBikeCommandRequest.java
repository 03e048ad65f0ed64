/*
 * Builds a POST request that sends a bike command to "/bikes/command". It is sent with the session
 * id header and parsed into BikeCommandResponse.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.model.request.BikeCommand;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

public class PostBikeCommandRequest extends SessionIdHeaderRequest<BikeCommandResponse> {

    public PostBikeCommandRequest(Object tag, BikeCommand command, ApiCallback<BikeCommandResponse> callback) {
        // The command object is handed to the base class as the request body. Serializing it is
        // left to that class.
        super(Method.POST, ApiClient.getAbsoluteUrlWithSessionId("/bikes/command"), command,
                BikeCommandResponse.class, callback);
        setTag(tag);
    }
}
