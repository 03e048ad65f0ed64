/*
 * A distinct ResponseModel type with no fields of its own.
 */
package com.bratarel.loginlib.model.response;

public class VeriCodesResponse extends ResponseModel {

}
