package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

/**
 * The two permissions the overlay needs: drawing over other apps and the enabled accessibility
 * service.
 */
public class PermissionUtils {

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * True when the given accessibility service of this app is enabled in system settings.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName service = new ComponentName(context, serviceClass);
        for (String name : enabled.split(":")) {
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }
}
