/*
 * Runs as a short-lived foreground service that asks for the push token asynchronously, saves it,
 * and then leaves the foreground and stops. The service ends only from the completion callback, on
 * success and on failure alike, so its lifetime is the length of the token request.
 */
package fax.app.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import fax.app.Constant;
import fax.app.R;
import fax.app.Utils.Utils;

/**
 * Registers the app for push messages: it asks the messaging service for this install's token
 * and keeps it in Constant.REGISTRATION_KEY and in the default preferences under
 * Constant.PREFS_GCM_TOKEN, where the next user/settings call picks it up as push_token.
 */
public class RegistrationIntentService extends Service {

    /**
     * Differs from the 4711 of the number-sync service, so both notifications can show at once,
     * although the two services share the same channel id.
     */
    private static final int NOTIFICATION_ID = 4712;
    String CHANNEL_ID = "fax_channel_1";
    String channelName = "Notification";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; below that the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.icn_fax)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.home_push_register))
                .setPriority(NotificationCompat.PRIORITY_LOW);
        // Posted before the token request starts, so the service is already in the foreground
        // while it waits for the reply.
        startForeground(NOTIFICATION_ID, builder.build());

        // The listener runs later on the main thread; onStartCommand returns at once and the
        // service stays alive until the callback stops it.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                String token = task.getResult();
                Utils.Loge("RegistrationIntentService", "push token " + token);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                // apply() writes asynchronously; the static field is set as well so code in this
                // process sees the token without reading preferences.
                sp.edit().putString(Constant.PREFS_GCM_TOKEN, token).apply();
                Constant.REGISTRATION_KEY = token;
            } else {
                Utils.Loge("RegistrationIntentService", "no push token: " + task.getException());
            }
            // stopSelf(startId) stops the service only if no newer start request has arrived since
            // this one.
            stopForeground(true);
            stopSelf(startId);
        });
        // If the process dies before the token arrives, the system does not restart the service; a
        // new start is needed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
