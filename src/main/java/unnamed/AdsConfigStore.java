/*
 * Wraps the private "ads_config" preferences file with typed string and int getters and setters;
 * AdsHelper reads ad unit ids and gap seconds from it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad settings copied from remote config: ad unit ids and the load and show intervals.
 */
public class AdsConfigStore {
    private final SharedPreferences preferences;

    private AdsConfigStore(Context context) {
        preferences = context.getSharedPreferences("ads_config", Context.MODE_PRIVATE);
    }

    /**
     * Makes a new wrapper on each call. All of them read and write the same file, so a value set
     * through one is seen by the others.
     */
    public static AdsConfigStore getInstance(Context context) {
        return new AdsConfigStore(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
