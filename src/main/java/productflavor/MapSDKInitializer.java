/*
 * Offers an init hook that takes a context and does nothing.
 */
package productflavor;

import android.content.Context;

public class MapSDKInitializer {
    public static void init(Context context) {
    }
}
