/*
 * Adds no fields, so only the inherited ResponseModel fields are parsed.
 */
package com.bratarel.loginlib.model.response;

public class ValidateVeriCodesResponse extends ResponseModel {

}
