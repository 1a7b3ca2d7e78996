/*
 * Posts and removes notifications on the channel from ActivityCommonFunc. Tapping a posted
 * notification opens the given intent, and the notification then clears itself.
 */
package com.drabenix.msaber.mghatAdmin.connect;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.common.ActivityCommonFunc;

public class NotificationManagerConnection {

    //알림을 누르면 intent 화면을 연다
    public void sendNotification(Context context, Intent intent, String title, String text, int id) {
        // id serves as both the PendingIntent request code and the notification id. Posting again
        // with the same id replaces that notification and, through FLAG_UPDATE_CURRENT, the extras
        // of its intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ActivityCommonFunc.CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_fingerprint_ani10)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    /**
     * Removes the notification that was posted with the same id.
     */
    public void deleteNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
