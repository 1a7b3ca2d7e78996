/*
 * Receives FCM data messages and, after a one-second delay, opens the certification screen with
 * the message fields unless a fingerprint or PIN dialog is already on top. onMessageReceived wakes
 * the device briefly, copies the payload into the shared pushData Bundle and starts a Timer. The
 * timer task posts to uiHandler, which stops the timer, checks the top running activity and calls
 * ActivityCommonFunc.startCertActivityByPush. pushData is read only when the handler runs, so it
 * holds whichever message arrived last.
 */
package com.drabenix.msaber.mghatAdmin.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drabenix.msaber.mghatAdmin.common.ActivityCommonFunc;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Created lazily by startPushTimer and cancelled and nulled by stopPushTimer; both are
     * synchronized because messages are delivered on a different thread from the handler's.
     */
    private Timer mTimer;
    Bundle pushData;

    Handler delayHandler = new Handler();

    public MyFirebaseMessagingService() {
    }


    private void acquireWakeLock() {
        try {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "SEO.KEPCO.WAKELOCK");
                if (wakeLock != null) {
                    // The timed acquire releases itself after 2000 ms, which outlasts the 1000 ms
                    // delay before the screen is opened.
                    wakeLock.acquire(2000);
                    Log.i("PUSHPUSH", "깨우자~~~~~~~~~~~~~~~");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("PUSHPUSH", "깨우지 못했다~~~");
        }
    }

    private void releaseWakeLock() {

    }

    /**
     * Built without an explicit Looper, so handleMessage runs on the looper of the thread that
     * constructs the service. For example, messages A at 0 ms and B at 500 ms schedule two tasks.
     * At 1000 ms A's task posts here, and stopPushTimer cancels the Timer, so B's task is dropped
     * if it has not yet run. The screen opens once, with B's data.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopPushTimer();

            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            // Only the single topmost task is requested, and its topActivity decides whether a
            // verification dialog is already showing.
            List<ActivityManager.RunningTaskInfo> rt = am.getRunningTasks(1);
            Log.d("PUSH PUSH", "rt.size() : " + rt.size());

            // Without task information the screen is opened with no check.
            if ((rt == null) || (rt.size() == 0)) {
                startPushActivity();
            }
            else {
                // getClassName() returns the fully qualified name
                if (!rt.get(0).topActivity.getClassName().endsWith(".Activity_dialog_02_fingerprint") && !rt.get(0).topActivity.getClassName().endsWith(".Activity_dialog_03_pin")) {
                    // Reached only when neither the fingerprint nor the PIN dialog is on top; a
                    // push arriving while either is showing opens nothing.
                    startPushActivity();
                }
            }
        }
    };



    private static boolean checkValue(String input) {
        return input != null && !input.isEmpty();
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //모든 수신내용의 윗단을 여기서 받아서 처리한다.


        // Check if message contains a data payload.

        if (remoteMessage.getData().size() > 0) {

            acquireWakeLock();

            Log.d("ContentValues", "Message data payload: " + remoteMessage.getData());



            pushData = new Bundle();
            // idx, locationtype and authtype must be present and numeric, since Integer.parseInt
            // throws NumberFormatException on null or non-digit text.
            pushData.putInt("idx", Integer.parseInt(remoteMessage.getData().get("idx")));
            pushData.putInt("locationtype", Integer.parseInt(remoteMessage.getData().get("locationtype")));
            pushData.putInt("authtype", Integer.parseInt(remoteMessage.getData().get("authtype")));
            pushData.putString("otp", remoteMessage.getData().get("otp"));
            pushData.putString("code", remoteMessage.getData().get("code"));
            pushData.putString("param1", remoteMessage.getData().get("param1"));
            pushData.putString("param2", remoteMessage.getData().get("param2"));
            pushData.putString("param3", remoteMessage.getData().get("param3"));

            pushData.putString("location1", remoteMessage.getData().get("location1"));
            pushData.putString("location2", remoteMessage.getData().get("location2"));
            pushData.putString("location3", remoteMessage.getData().get("location3"));
            pushData.putString("location4", remoteMessage.getData().get("location4"));
            // An empty distance defaults to 10, so distance="" gives 10.0; any other value must
            // parse as a double, and a missing key makes parseDouble throw.
            if (Objects.equals(remoteMessage.getData().get("distance"), ""))
                pushData.putDouble("distance", 10  );
            else
                pushData.putDouble("distance", Double.parseDouble(remoteMessage.getData().get("distance")));

            if (Objects.equals(remoteMessage.getData().get("vid"), ""))
                pushData.putString("vid", "");
            else
                pushData.putString("vid", remoteMessage.getData().get("vid"));

            startAuth();
        }


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("ContentValues", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }


        releaseWakeLock();
    }

    //Timer
    public void startAuth() {
        Log.d("PUSH PUSH", "======= startAuth  =============");
        startPushTimer();
    }

    private synchronized void startPushTimer() {
        Log.d("PUSH PUSH", "======= startPushTimer =============");

        // A new Timer is needed after each stopPushTimer, because a cancelled Timer rejects
        // further schedule calls with IllegalStateException.
        if (mTimer == null)
            mTimer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so the work is handed to uiHandler;
                // handleMessage does not check the value 1.
                uiHandler.obtainMessage(1).sendToTarget();
            }
        };
        mTimer.schedule(tt, 1000);
    }

    private synchronized void stopPushTimer() {
        if (mTimer != null) {
            // cancel also discards tasks still queued on this Timer, so pushes scheduled before
            // this point do not fire separately.
            mTimer.cancel();
            mTimer = null;
        }
    }

    private  void startPushActivity()
    {
        // Passes the shared pushData as it stands now, which is the most recently received
        // payload.
        ActivityCommonFunc.startCertActivityByPush(this, pushData);
    }

}
