/*
 * An empty subclass that gives the sign-out reply its own ResponseModel type.
 */
package com.bratarel.loginlib.model.response;

public class SignOutResponse extends ResponseModel {

}
