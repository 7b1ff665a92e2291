package applocker.nt.masterapplock.models;

import java.util.List;

/**
 * A launcher icon variant: its launcher alias to enable and the aliases to disable with it.
 */
public class AppIconLauncher {
    private String name;
    private int iconResource;
    private String activeName;
    private List<String> disableNames;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    public List<String> getDisableNames() {
        return disableNames;
    }

    public void setDisableNames(List<String> disableNames) {
        this.disableNames = disableNames;
    }
}
