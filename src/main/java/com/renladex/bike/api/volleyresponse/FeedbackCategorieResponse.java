/*
 * Response whose data field is a single FeedbackCategorie object; the response class also
 * implements Serializable.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.FeedbackCategorie;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.io.Serializable;

public class FeedbackCategorieResponse extends ResponseModel implements Serializable {
    public FeedbackCategorie data;
}
