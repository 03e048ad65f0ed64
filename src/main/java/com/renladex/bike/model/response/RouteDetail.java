/*
 * Declares a route-detail response model that has no fields.
 */
package com.renladex.bike.model.response;

public class RouteDetail {

}
