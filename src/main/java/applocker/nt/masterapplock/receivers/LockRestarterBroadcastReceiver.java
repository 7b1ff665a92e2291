/*
 * Restarts the lock service according to the intent's "type" extra. "lockservice" starts
 * AppCheckServices right away, while "startlockserviceFromAM" starts it only when it is not
 * already running and then calls startAlarmManager.
 */
package applocker.nt.masterapplock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import applocker.nt.masterapplock.services.AppCheckServices;
import applocker.nt.masterapplock.services.BackgroundManager;

public class LockRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String type = intent.getStringExtra("type");
            // Any other type value falls through both branches, so nothing is done.
            if (type.contentEquals("lockservice")) {
                BackgroundManager.getInstance()
                        .init(context)
                        .startService(AppCheckServices.class);
            } else if (type.contentEquals("startlockserviceFromAM")) {
                // The running check means that a service that is still alive is not started a
                // second time.
                if (!BackgroundManager.getInstance()
                        .init(context)
                        .isServiceRunning(AppCheckServices.class)) {
                    BackgroundManager.getInstance()
                            .init(context)
                            .startService(AppCheckServices.class);
                }
                // This call runs whether or not the service was just started, so every
                // "startlockserviceFromAM" broadcast reaches startAlarmManager.
                BackgroundManager.getInstance()
                        .init(context)
                        .startAlarmManager();
            }
        }

    }
}
