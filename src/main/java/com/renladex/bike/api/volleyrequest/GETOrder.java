/*
 * Declares an empty class with no members.
 */
package com.renladex.bike.api.volleyrequest;

public class GETOrder {
}
