/*
 * Request carrying the free text of an appeal, set through newInstance.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class Appeal implements RequestModel {
    public String content;

    public static Appeal newInstance(String content) {
        Appeal model = new Appeal();
        model.content = content;
        return model;
    }
}
