/*
 * On each broadcast it receives, starts AppCheckServices and then the alarm through the shared
 * BackgroundManager, calling init with the received context before each use.
 */
package applocker.nt.masterapplock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import applocker.nt.masterapplock.services.AppCheckServices;
import applocker.nt.masterapplock.services.BackgroundManager;

public class BootComplete extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BackgroundManager.getInstance()
                .init(context)
                .startService(AppCheckServices.class);
        BackgroundManager.getInstance()
                .init(context)
                .startAlarmManager();
    }
}
