/*
 * Source-only int constants for bike kinds; IntDef lets lint check any int annotated @BikeKind
 * against these three values.
 */
package com.renladex.bike.model.annotation;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({BikeKind.ALL, BikeKind.Normal, BikeKind.BluetoothLock})
@Retention(RetentionPolicy.SOURCE)
public @interface BikeKind {
    int ALL = 0;
    int Normal = 1;
    int BluetoothLock = 2;
}
