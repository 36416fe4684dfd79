package fax.app.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import fax.app.R;
import fax.app.Utils.Utils;
import fax.app.inbound.Getfaxmessage;

/**
 * Foreground service started after every login and at start-up when the user has a fax number:
 * it runs the inbound sync (FaxNumbers through Getfaxmessage), which stores the purchased numbers
 * and the received faxes and tells the screens to reload. The sync itself runs on Volley, so the
 * service leaves the foreground as soon as the requests are queued.
 */
public class GetFaxNumber extends Service {

    private static final int NOTIFICATION_ID = 4711;
    String CHANNEL_ID = "fax_channel_1";
    String channelName = "Notification";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8 on. Creating a channel with an id that
        // already exists does no harm, so this may run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.icn_fax)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.home_sync_numbers))
                .setPriority(NotificationCompat.PRIORITY_LOW);
        // A service started with startForegroundService must call startForeground within a few
        // seconds, or the system stops the app.
        startForeground(NOTIFICATION_ID, builder.build());

        Utils.Loge("GetFaxNumber", "fetching fax numbers and messages");
        // This returns once the Volley requests are queued, so the service can leave the
        // foreground straight away.
        new Getfaxmessage(this);

        stopForeground(true);
        // stopSelf(startId) stops only if no newer start has arrived, so a start that came in
        // meanwhile keeps the service.
        stopSelf(startId);
        // Not restarted if killed; the next login or start-up starts the sync again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
