/*
 * Package and activity names held as fixed strings; the two activity names differ only in their
 * default or calculator suffix.
 */
package applocker.nt.masterapplock.constants;

public class AppConstant {

    public static final String PACKAGE_NAME = "nt.applocker.master";

    // activity name
    public static final String ACTIVITY_NAME_DEFAULT = "nt.masterapplock.activities.LaunchActivity_default";
    public static final String ACTIVITY_NAME_CALCULATOR = "nt.masterapplock.activities.LaunchActivity_calculator";

}
