/*
 * Member feedback text with an optional contact, stamped with the login library's application
 * value when created.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.request.RequestModel;

public class MemberFeedback implements RequestModel {

    public String content;
    public String contact;
    public String application = LoginLibrary.getInstance().sApplication;

    public static MemberFeedback newInstance(String content) {
        MemberFeedback model = new MemberFeedback();
        model.content = content;
        return model;
    }


}
