package com.renladex.bike.model.enums;

/**
 * Constant names are the values the request carries, so renaming them changes what is sent.
 */
public enum FeedbackCategoryKind {
    TipOff,//举报
    Failure//故障
}
