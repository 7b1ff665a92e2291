/*
 * Puts the calling service into the foreground with a low-importance notification, and takes it
 * out again; createNotification comes before cancelNotification for the same service.
 */
package applocker.nt.masterapplock.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import applocker.nt.masterapplock.R;

/**
 * The lock service's foreground notification, on its own channel from Android O on.
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "app_lock_service";
    private static final int NOTIFICATION_ID = 1001;

    public static void createNotification(Service service) {
        // Before Android O there are no notification channels, so the channel id given to the
        // builder has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = service.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        service.startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText("Protecting your locked apps")
                .build());
    }

    public static void cancelNotification(Service service) {
        // Passing true also removes the notification that startForeground showed under
        // NOTIFICATION_ID.
        service.stopForeground(true);
    }
}
