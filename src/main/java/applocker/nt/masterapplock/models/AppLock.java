/*
 * Holds one entry for the app list: its package name, label, icon, and lock, temporary-unlock,
 * database, header and function flags. It extends LitePalSupport, so LitePal can save and query it
 * as a table row. Every member is a plain getter or setter, and no method checks or derives a
 * value, so callers must keep the flags consistent.
 */
package applocker.nt.masterapplock.models;

import android.graphics.drawable.Drawable;

import org.litepal.crud.LitePalSupport;

public class AppLock extends LitePalSupport {
    /**
     * LitePal treats a long field named id as the row's primary key.
     */
    private long id;
    private String packageName;
    private String appName;
    private Drawable iconApp;
    /**
     * Java boolean fields default to false, so a new AppLock starts unlocked and not temporarily
     * unlocked, with every other flag also clear until a setter runs.
     */
    private boolean isLocked;
    private boolean isUnlockTemp;
    private boolean hasDatabase;
    private boolean isHeader;
    private boolean isFunction;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public Drawable getIconApp() {
        return iconApp;
    }

    public void setIconApp(Drawable iconApp) {
        this.iconApp = iconApp;
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * The setter names drop the "is" prefix of their fields, so each assignment writes the field
     * directly and needs no "this" to avoid a clash with the parameter.
     */
    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isUnlockTemp() {
        return isUnlockTemp;
    }

    public void setUnlockTemp(boolean unlockTemp) {
        isUnlockTemp = unlockTemp;
    }

    public boolean isHasDatabase() {
        return hasDatabase;
    }

    public void setHasDatabase(boolean hasDatabase) {
        this.hasDatabase = hasDatabase;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public boolean isFunction() {
        return isFunction;
    }

    public void setFunction(boolean function) {
        isFunction = function;
    }
}
