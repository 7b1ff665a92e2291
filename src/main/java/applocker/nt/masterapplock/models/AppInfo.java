package applocker.nt.masterapplock.models;

import android.graphics.drawable.Drawable;

/**
 * One row of the app manager: an installed app, or a section header carrying only its name.
 */
public class AppInfo {
    private String packageName;
    private String appName;
    private Drawable appIcon;
    private long sizeApk;
    private boolean isSystem;
    private boolean isHeader;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public long getSizeApk() {
        return sizeApk;
    }

    public void setSizeApk(long sizeApk) {
        this.sizeApk = sizeApk;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }
}
