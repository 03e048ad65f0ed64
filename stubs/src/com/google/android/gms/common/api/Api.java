/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api: an API that a
 * GoogleApiClient is built with. The stand-in client needs nothing from it.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
