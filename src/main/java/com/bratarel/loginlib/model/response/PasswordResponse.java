/*
 * A response type that adds nothing to the fields it inherits from ResponseModel.
 */
package com.bratarel.loginlib.model.response;

public class PasswordResponse extends ResponseModel {

}
