/*
 * Holds two helpers for the notification code. One registers the "MSABER" channel that
 * NotificationManagerConnection and ForeGroundService build their notifications on. The other
 * reopens the intro screen carrying a push's data.
 */
package com.drabenix.msaber.mghatAdmin.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.drabenix.msaber.mghatAdmin.activity.Activity_intro;

public class ActivityCommonFunc {
    public static final String CHANNEL_ID = "MSABER";

    //알림 채널 (API 26 이상)
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before any notification posted on it can show on API 26 and
            // later.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "M세이버", NotificationManager.IMPORTANCE_HIGH);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    //푸시로 받은 인증 요청을 시작 화면에 넘긴다
    public static void startCertActivityByPush(Context context, Bundle pushData) {
        Intent intent = new Intent(context, Activity_intro.class);
        intent.putExtras(pushData);
        // NEW_TASK is required because the context may be a service or receiver rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
