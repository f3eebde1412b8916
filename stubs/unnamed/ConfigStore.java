/*
 * Stand-in for the remote-config service: values come from the app's SharedPreferences
 * "config_store" instead of a server.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {
    private final SharedPreferences preferences;

    private ConfigStore(Context context) {
        preferences = context.getSharedPreferences("config_store", Context.MODE_PRIVATE);
    }

    public static ConfigStore getInstance(Context context) {
        return new ConfigStore(context);
    }

    /**
     * The value set for key, or "" when none is.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
