/*
 * Feedback about a restriction, with photo URLs and free-text comments.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

import java.util.List;

public class FeedbackRestrictionRequest implements RequestModel {

    public List<String> photoUrls;
    public String  comments;
}
