// Stand-in for the Google Mobile Ads SDK (not rebuilt here).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
