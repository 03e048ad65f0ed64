/*
 * Request for feedback categories of one kind, tip-off or failure, created through newInstance.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.model.enums.FeedbackCategoryKind;
import com.bratarel.loginlib.model.request.RequestModel;

public class FeedbackCategory implements RequestModel {
    public static FeedbackCategory newInstance(FeedbackCategoryKind kind) {
        FeedbackCategory category = new FeedbackCategory();
        category.kind = kind;
        return category;
    }

    public FeedbackCategoryKind kind;//故障或者举报
}
