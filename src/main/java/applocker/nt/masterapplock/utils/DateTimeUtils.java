/*
 * Formats the current time with the DateConstant pattern and the default locale, building a new
 * formatter on every call.
 */
package applocker.nt.masterapplock.utils;

import applocker.nt.masterapplock.constants.DateConstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
    public static String getCurrentDateFormat() {
        return new SimpleDateFormat(DateConstant.YYYY_MM_DD_HH_MM_SS, Locale.getDefault()).format(new Date());
    }
}
