/*
 * Receives the completion callback of the Mobile Ads SDK start that AppInstance.onCreate begins;
 * the constructor keeps no reference to its argument and the callback does nothing.
 */
package com.melnerix.ioscenter.notch.controller.app;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdsInitListener implements OnInitializationCompleteListener {
    public AdsInitListener(AppInstance appInstance) {
    }

    @Override
    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {}
}
