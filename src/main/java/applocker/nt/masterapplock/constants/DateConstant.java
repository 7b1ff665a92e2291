/*
 * Holds one date-time format pattern, with 24-hour hours down to seconds.
 */
package applocker.nt.masterapplock.constants;

public class DateConstant {
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
}
