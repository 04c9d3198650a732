// Stand-in for Google Play Services maps (not served): nothing to prepare for the plain map.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
