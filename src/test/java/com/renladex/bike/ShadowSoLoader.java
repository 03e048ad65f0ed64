package com.renladex.bike;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host runs the JVM, not Android's native loader: it has no native library folder for
 * SoLoader to read, and Fresco's Java decoders need none of its libraries.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
    }

    @Implementation
    protected static boolean loadLibrary(String shortName) {
        return true;
    }
}
