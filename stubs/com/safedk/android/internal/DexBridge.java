// Stand-in for the SafeDK runtime hook (not rebuilt here): it does nothing.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
