/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.PatternItem: one dash or gap
 * of a stroke pattern.
 */
package com.google.android.gms.maps.model;

public class PatternItem {

    PatternItem() {
    }
}
