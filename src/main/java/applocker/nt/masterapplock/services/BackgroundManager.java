package applocker.nt.masterapplock.services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import applocker.nt.masterapplock.receivers.LockRestarterBroadcastReceiver;

/**
 * Starts the lock service and keeps an alarm that restarts it if it was stopped.
 */
public class BackgroundManager {
    private static final long ALARM_INTERVAL = 60 * 1000;
    private static final BackgroundManager instance = new BackgroundManager();
    private Context context;

    public static BackgroundManager getInstance() {
        return instance;
    }

    public BackgroundManager init(Context context) {
        this.context = context;
        return this;
    }

    /**
     * From Android O on, as a foreground service: the service shows its notification.
     */
    public void startService(Class<?> service) {
        Intent intent = new Intent(context, service);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public boolean isServiceRunning(Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * One alarm a minute from now; the receiver sets the next one when it fires.
     */
    public void startAlarmManager() {
        Intent intent = new Intent(context, LockRestarterBroadcastReceiver.class);
        intent.putExtra("type", "startlockserviceFromAM");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ALARM_INTERVAL, pendingIntent);
    }
}
