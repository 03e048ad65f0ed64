/*
 * Holds a bike error report as a request body model, with an error code from the nested enum plus
 * bike identifiers and free-form data.
 */
package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

public class ReportBikeError implements RequestModel {
    public ErrorType Code;
    public String BikeId;
    public String BikeCode;
    public String Data;

    /**
     * Lists the two error codes a report can carry.
     */
    public static enum ErrorType {
        BlueKeyError,
        UnlockError
    }
}
