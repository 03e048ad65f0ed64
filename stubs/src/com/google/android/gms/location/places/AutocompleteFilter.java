/*
 * Stand-in for Google Play services' com.google.android.gms.location.places.AutocompleteFilter.
 * The app passes none (null), so it has no settings.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
