/*
 * Stand-in for Google Play services' com.google.android.gms.location.places.AutocompletePrediction.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

/**
 * The real interface also has getFullText and getPlaceTypes.
 */
public interface AutocompletePrediction {

    String getPlaceId();

    CharSequence getPrimaryText(CharacterStyle matchStyle);

    CharSequence getSecondaryText(CharacterStyle matchStyle);
}
