package applocker.nt.masterapplock.utils;

import android.content.Context;
import android.content.SharedPreferences;

import applocker.nt.masterapplock.widgets.LockPatternView;

import java.util.List;

/**
 * Saves the user's lock pattern and checks a drawn pattern against it.
 */
public class LockPatternUtils {
    private static final String KEY_LOCK_PATTERN = "lock_pattern";
    private final SharedPreferences preferences;

    public LockPatternUtils(Context context) {
        preferences = context.getSharedPreferences("lock_pattern", Context.MODE_PRIVATE);
    }

    /**
     * Each cell as its index row * 3 + column: the top row then the middle one is "012345".
     */
    private static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder builder = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            builder.append(cell.getRow() * 3 + cell.getColumn());
        }
        return builder.toString();
    }

    public boolean savedPatternExists() {
        return preferences.contains(KEY_LOCK_PATTERN);
    }

    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        preferences.edit().putString(KEY_LOCK_PATTERN, patternToString(pattern)).apply();
    }

    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        return patternToString(pattern).equals(preferences.getString(KEY_LOCK_PATTERN, null));
    }
}
