// Stand-in for the Millennial Media SDK (no ad network here): the SDK's start.
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

public class MMSDK {

    public static void initialize(Context context) {
        Log.d("MMSDK", "Initialized for " + context.getPackageName() + " (stand-in, no ad network)");
    }
}
