package applocker.nt.masterapplock.models;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal entity: a photo taken after wrong patterns on a locked app. The seen flag is the column
 * isSeen.
 */
public class IntruderImage extends LitePalSupport {
    private long id;
    private String packageName;
    private String pathImage;
    private String time;
    private boolean isSeen;

    public long getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPathImage() {
        return pathImage;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public void setSeen(boolean seen) {
        isSeen = seen;
    }
}
