// Stand-in for Fabric's io.fabric.sdk.android.Fabric: starts no kit and sends nothing outside the
// device.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return INSTANCE;
    }
}
