/*
 * Wraps one private SharedPreferences file in a shared singleton. init must run first, because
 * until then preferences is null and every getter or putter throws NullPointerException.
 */
package applocker.nt.masterapplock.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (SpConstant keys), given their Context by the Application.
 */
public class SpUtil {
    private static final SpUtil instance = new SpUtil();
    private SharedPreferences preferences;

    public static SpUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("app_lock", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background, but a getInt that follows already sees the new
        // value.
        preferences.edit().putInt(key, value).apply();
    }
}
