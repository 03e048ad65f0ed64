/*
 * Fields shared by all responses: headers, a success flag, a message and a status code.
 */
package com.bratarel.loginlib.model.response;

import java.util.Map;

public class ResponseModel {

    public Map<String, String> headers;

    public boolean success;

    public String message;

    public int statusCode;

}
