/*
 * Keys for intent extras; each key's string equals its constant's name.
 */
package applocker.nt.masterapplock.constants;

public class IntentConstant {
    public static final String KEY_FORGOT_PASSWORD = "KEY_FORGOT_PASSWORD";
    public static final String KEY_RESET_PASSWORD = "KEY_RESET_PASSWORD";
    public static final String KEY_ID_INTRUDER = "KEY_ID_INTRUDER";
}
