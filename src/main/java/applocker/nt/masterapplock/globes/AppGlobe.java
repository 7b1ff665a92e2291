package applocker.nt.masterapplock.globes;

import android.app.Application;

import applocker.nt.masterapplock.utils.SpUtil;

import org.litepal.LitePal;

/**
 * The Application: opens the database and the settings before any screen or service runs.
 */
public class AppGlobe extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
        SpUtil.getInstance().init(this);
    }
}
