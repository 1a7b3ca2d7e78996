/*
 * Runs as a started service that moves itself into the foreground with an ongoing notification
 * each time it is started. It also asks to be restarted if the system kills it.
 */
package com.drabenix.msaber.mghatAdmin.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.common.ActivityCommonFunc;

/**
 * Keeps the app's process in the foreground so that the MQTT connection stays up.
 */
public class ForeGroundService extends Service {
    static final int NOTIFICATION_ID = 1;

    /**
     * Static, so another Service can put itself in the foreground with the same notification; the
     * channel is created first because the notification is built on it.
     */
    public static void startForeground(Service service) {
        ActivityCommonFunc.createNotificationChannel(service);
        Notification notification = new NotificationCompat.Builder(service, ActivityCommonFunc.CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_fingerprint_ani10)
                .setContentTitle("M세이버")
                .setContentText("로그인 요청을 기다리고 있습니다.")
                .setOngoing(true)
                .build();
        service.startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(this);
        // After a kill, the system restarts the service with a null intent, which onStartCommand
        // does not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
