/*
 * Key names for stored settings, grouped into general, lock and intruder entries; every key string
 * equals its constant name except IS_FIRST_APP and LOCK_STATE.
 */
package applocker.nt.masterapplock.constants;

public class SpConstant {

    public static final String IS_FIRST_APP = "is_first_app";

    //LOCK
    public static final String LOCK_STATE = "app_lock_state";
    public static final String LOCK_IS_FIRST_LOCK = "LOCK_IS_FIRST_LOCK";
    public static final String LOCK_IS_HIDE_LINE = "LOCK_IS_HIDE_LINE";
    public static final String DELETE_PACKAGE_NAME = "DELETE_PACKAGE_NAME";
    public static final String LOCK_TYPE_PATTERN = "LOCK_TYPE_PATTERN";


    public static final String POSITION_APP_ICON = "POSITION_APP_ICON";
    public static final String RE_LOCK_AFTER_SCREEN_OFF = "RE_LOCK_AFTER_SCREEN_OFF";


    // intruder
    public static final String ANSWER_FORGOT_PASSWORD = "ANSWER_FORGOT_PASSWORD";
    public static final String INTRUDER_ACTIVE = "INTRUDER_ACTIVE";
    public static final String INTRUDER_NUMBER_CHANCES = "INTRUDER_NUMBER_CHANCES";
}
