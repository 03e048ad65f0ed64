/*
 * Plain holder for a target string and its InternalTargetParameters, with no Parcelable support.
 */
package com.renladex.bike.model.common;

public class ShowNativePageData {
    public String target;
    public InternalTargetParameters parameters;
}
