/*
 * Adds no fields to ResponseModel, only a distinct type for this reply.
 */
package com.bratarel.loginlib.model.response;

public class PasswordRecoveriesResponse extends ResponseModel {

}
