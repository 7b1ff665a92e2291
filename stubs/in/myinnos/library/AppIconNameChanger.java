/*
 * Stand-in for AppIconNameChanger (in.myinnos.library), which no reachable registry serves: enables
 * the active launcher alias and disables the others through PackageManager.
 */
package in.myinnos.library;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.util.List;

public class AppIconNameChanger {
    private final Activity activity;
    private String activeName;
    private List<String> disableNames;
    private String packageName;

    private AppIconNameChanger(Activity activity) {
        this.activity = activity;
    }

    public void setNow() {
        PackageManager packageManager = activity.getPackageManager();
        for (String disableName : disableNames) {
            packageManager.setComponentEnabledSetting(new ComponentName(packageName, disableName),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        packageManager.setComponentEnabledSetting(new ComponentName(packageName, activeName),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static class Builder {
        private final AppIconNameChanger changer;

        public Builder(Activity activity) {
            changer = new AppIconNameChanger(activity);
        }

        public Builder activeName(String activeName) {
            changer.activeName = activeName;
            return this;
        }

        public Builder disableNames(List<String> disableNames) {
            changer.disableNames = disableNames;
            return this;
        }

        public Builder packageName(String packageName) {
            changer.packageName = packageName;
            return this;
        }

        public AppIconNameChanger build() {
            return changer;
        }
    }
}
