/*
 * Routes process lifecycle events to AppInstance: only ON_START is handled, calling
 * onMoveToForeground after MethodCallsLogger approval when a logger is passed, so one event does
 * not run the method twice; onAny dispatches return at once.
 */
package com.melnerix.ioscenter.notch.controller.app;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppInstance_LifecycleAdapter implements GeneratedAdapter {
    public final AppInstance appInstance;

    public AppInstance_LifecycleAdapter(AppInstance appInstance) {
        this.appInstance = appInstance;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                appInstance.onMoveToForeground();
            }
        }
    }
}
