/*
 * Declares an empty class that carries no fields or methods.
 */
package com.renladex.bike.model.response;

public class GetOrderResponseList {
}
