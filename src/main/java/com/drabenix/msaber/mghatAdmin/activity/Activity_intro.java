/*
 * Shows an intro screen that starts MQTTMessagingService, requests runtime permissions and
 * migrates stored site data. It then either forwards a pending login-auth request to
 * Activity_dialog_01_location or runs a timed device check. The check is a self-reposting Handler
 * whose counter picks the step: rooting on tick 2, network on tick 3, app version on tick 4,
 * relabelling on tick 8 and routing through start() on tick 12. onPause cancels the pending ticks,
 * and onResume restarts them through init(). start() sends the user to login or to the main menu,
 * based on stored preferences.
 */
package com.drabenix.msaber.mghatAdmin.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserData;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.common.ActivityCommonFunc;
import com.drabenix.msaber.mghatAdmin.connect.NotificationManagerConnection;
import com.drabenix.msaber.mghatAdmin.query.DeviceInfo;
import com.drabenix.msaber.mghatAdmin.query.LogDetailInfo;
import com.drabenix.msaber.mghatAdmin.query.LogIndex;
import com.drabenix.msaber.mghatAdmin.query.UserPref;
import com.drabenix.msaber.mghatAdmin.service.MQTTMessagingService;

import java.util.Objects;

public class Activity_intro extends AppCompatActivity {
    /**
     * Holds the activity itself, so every use of context below refers to this screen.
     */
    Context context = this;
    private String datadir;

    /**
     * Shared by the timed checks and start(): the rooting, network and device-change tests all go
     * through this instance, while version data comes from the static DeviceInfo.getData.
     */
    DeviceInfo deviceInfo = new DeviceInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityCommonFunc.createNotificationChannel(this.context);

        // Started on every creation of this screen, whichever branch below runs.
        this.context.startService(new Intent(this.context, MQTTMessagingService.class));

        // Runtime permission requests exist only from API 23 (M); on older devices the request is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission();
        }

        // Runs before the scan below, which reads site entries through the same
        // SiteUserDataManager instance.
        SiteUserDataManager.getInstance().migrationSharedPreferences(this.context);

        // No extras, or idx 0, means the launch intent carries no auth request, so stored data is
        // searched for one; a positive idx is forwarded as is. A negative idx matches neither
        // branch, and then only onResume's init() starts the checks.
        if(getIntent().getExtras() == null || getIntent().getExtras().getInt("idx") == 0) {
            int index = 0;
            String vid = null;

            int cnt = SiteUserDataManager.getInstance().count();
            if (cnt > 0) {
                SiteUserData siteUserData = null;
                // Takes the first site entry in getAt order whose LogIndex is positive, skipping
                // null entries. Example: indexes 0, 5, 7 stop at the second entry, using 5 and
                // that entry's pref_id as vid.
                for (int i = 0; i < cnt; i++) {
                    siteUserData = SiteUserDataManager.getInstance().getAt(i);
                    if (siteUserData != null) {
                        index = LogIndex.getIndex(siteUserData.idx);
                        if (index > 0) {
                            vid = siteUserData.pref_id;
                            break;
                        }
                    }
                }
            }

            // The detail row for that index supplies every field of the auth bundle; distance is
            // always 0.0 on this path.
            if(index > 0) {
                ContentValues queryValues = new ContentValues();
                queryValues.put("idx", index);
                LogDetailInfo logDetailInfo = new LogDetailInfo().getData(queryValues);

                Bundle extras = new Bundle();
                extras.putInt("idx", index);
                extras.putInt("authtype", logDetailInfo.authType);
                extras.putInt("locationtype", logDetailInfo.locationType);
                extras.putString("otp", logDetailInfo.otp);
                extras.putString("code", logDetailInfo.code);
                extras.putString("param1", logDetailInfo.param1);
                extras.putString("param2", logDetailInfo.param2);
                extras.putString("param3", logDetailInfo.param3);
                extras.putString("location1", logDetailInfo.location1);
                extras.putString("location2", logDetailInfo.location2);
                extras.putString("location3", logDetailInfo.location3);
                extras.putString("location4", logDetailInfo.location4);
                extras.putDouble("distance", 0.0);
                extras.putString("vid", vid);
                startAuth(extras);
            } else {
                // Nothing is pending, so the device checks run.
                init();
            }
        } else if(getIntent().getExtras().getInt("idx") > 0) {
            Bundle extras = getIntent().getExtras();

            // Empties the intent's extras after copying them, so a later read of this intent sees
            // idx 0 and runs the stored-data search instead of resending this request.
            getIntent().replaceExtras(new Bundle());

            startAuth(extras);
        }
    }
    /**
     * Asks for all listed permissions in one request with request code 1; onCreate carries on
     * without waiting for the user's answer.
     */
    public void requestPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.USE_FINGERPRINT,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.SYSTEM_ALERT_WINDOW },
                1);
    }

    /**
     * Gates the version check in step 4: without READ_PHONE_STATE, that step skips
     * DeviceInfo.getData and the update prompt.
     */
    public boolean checkPermissionReadPhoneState() {
        int permissionCheck =
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_STATE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Every message increments timer_sec, runs the step for that count and reposts itself after
     * 150 ms. Tick n runs about (n-1)*150 ms after the first immediate message, so step 12 fires
     * around 1650 ms. timer_sec lives in this Handler and init() does not reset it, so a resumed
     * chain continues from the count it reached.
     */
    Handler handler = new Handler() {
        int timer_sec = 0;
        @Override
        public void handleMessage(Message msg) {
            int identifier;
            timer_sec++;

            switch(timer_sec)
            {
                case 1:
                    // Builds the label's id name from the counter: tick 1 resolves txtCheck1, and
                    // ticks 2 to 4 resolve txtCheck2 to txtCheck4.
                    identifier = getResources().getIdentifier("txtCheck" + timer_sec , "id", getPackageName());
                    findViewById(identifier).setVisibility(View.VISIBLE);

                    break;
                case 2:
                    identifier = getResources().getIdentifier("txtCheck" + timer_sec , "id", getPackageName());
                    findViewById(identifier).setVisibility(View.VISIBLE);

                    // On a rooted device the chain stops: queued ticks are removed, the early
                    // return skips the repost at the end, and the screen closes.
                    if(deviceInfo.isRooting()){
                        Toast.makeText(context,"디바이스 문제(루팅)로\n 종료 합니다.", Toast.LENGTH_LONG).show();
                        handler.removeMessages(0);
                        finish();
                        return;
                    }
                    break;
                case 3:
                    identifier = getResources().getIdentifier("txtCheck" + timer_sec , "id", getPackageName());
                    findViewById(identifier).setVisibility(View.VISIBLE);

                    // Same stop pattern as the rooting check, for a device that reports no
                    // network.
                    if(!deviceInfo.isOnline(context))
                    {
                        Toast.makeText(context,"디바이스 문제(네트워크)로\n 종료 합니다.", Toast.LENGTH_LONG).show();
                        handler.removeMessages(0);
                        finish();
                        return;
                    }
                    break;
                case 4:
                    identifier = getResources().getIdentifier("txtCheck" + timer_sec , "id", getPackageName());
                    findViewById(identifier).setVisibility(View.VISIBLE);

                    if(checkPermissionReadPhoneState()) {
                        final DeviceInfo data = DeviceInfo.getData(context);
                        if (data != null) {
                            final String androidVersion = data.androidVersion;
                            final String localVersion = data.localVersion;
                            final String androidURL = data.androidURL;

                            // Any difference triggers the prompt, not only a newer server version;
                            // Objects.equals treats two nulls as equal and one null as a
                            // difference.
                            if (!Objects.equals(androidVersion, localVersion)) {
                                // Stops ticking while the dialog is up; the return below also
                                // skips the repost, so this path never reaches step 12.
                                handler.removeMessages(0);

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                                builder.setTitle("업데이트 확인");
                                builder.setMessage("새로운 버전의 앱 나왔습니다.\n\n기존버전 : " + localVersion + "\n신규버전 : " + androidVersion + "\n\n[업데이트]를 누르면 업데이트 페이지로 이동 합니다.\n");
                                builder.setPositiveButton("업데이트",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidURL));
                                                startActivity(intent); // activity 사용
                                                finish();       // activity 사용
                                            }
                                        });
                                builder.setNegativeButton("취소",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });

                                // The dialog is not cancelable, so the user must pick a button,
                                // and both buttons close the screen.
                                builder.setCancelable(false);
                                AlertDialog alert = builder.create();
                                alert.show();
                                return;
                            }
                        }
                    }
                    break;
                // Last step: ends the sequence and routes through start(). The order of cases in
                // the switch does not matter; only the counter value does.
                case 12:
                    handler.removeMessages(0);

                    start();
                    break;
                // Runs between the version check and routing: hides labels txtCheck2 to txtCheck4
                // (i = 2, 3, 4) and relabels the remaining two to show the checks are done.
                case 8:
                    for(int i = 2; i < 5; i++)
                    {
                        identifier = getResources().getIdentifier("txtCheck" + i , "id", getPackageName());
                        findViewById(identifier).setVisibility(View.INVISIBLE);
                    }

                    ((TextView)findViewById(R.id.txtCheck)).setText("보안검사 완료");
                    ((TextView)findViewById(R.id.txtCheck1)).setText("디바이스 및 사용자정보 확인");
                    break;
            }
            // 반복
            handler.sendEmptyMessageDelayed(0, 150);
        }
    };

    @Override
    protected void onPause() {
        // Cancels pending ticks so the checks do not run behind another screen; onResume restarts
        // them through init().
        handler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    public void init() {
        // Re-inflates the layout on every call, so labels shown by earlier ticks return to their
        // layout defaults while timer_sec keeps its count.
        setContentView(R.layout.activity_intro);

        ImageView frameAnimation = findViewById(R.id.img_fingerprint);
        frameAnimation.setBackgroundResource(R.drawable.anim_fingerprint);
        // The cast needs anim_fingerprint to be an animation-list drawable.
        AnimationDrawable frameAnimationDRW = (AnimationDrawable) frameAnimation.getBackground();
        frameAnimationDRW.start();

        // 반복문 시작 (one chain: onCreate and onResume both call init())
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    /**
     * Opens the location dialog with the auth bundle and posts a notification that carries the
     * same intent. finish() runs before startActivity, and NO_HISTORY keeps the dialog out of the
     * back stack once it is left.
     */
    public void startAuth(Bundle bundle) {
        NotificationManagerConnection notificationManagerConnection = new NotificationManagerConnection();

        Intent intent = new Intent(Activity_intro.this, Activity_dialog_01_location.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        finish();
        context.startActivity(intent);

        notificationManagerConnection.sendNotification(Activity_intro.this, intent, "M세이버", "로그인이 감지되었습니다. ", 0);
    }

    /**
     * Routes by pref_isLogin in the MSABER preferences. Logged in on an unchanged device goes to
     * the main menu. Logged in on a changed device clears preferences through UserPref.resetPref
     * and goes to login. Not logged in goes to login. Every path finishes this screen.
     */
    public void start() {
        SharedPreferences pref = getSharedPreferences("MSABER", Activity.MODE_PRIVATE);
        boolean isLogin = pref.getBoolean("pref_isLogin", false);

        if(isLogin)
        {
            if(deviceInfo.isChange(context)) {
                Toast.makeText(context, "디바이스 정보가 변경되었습니다.\n 다시 로그인 하세요.", Toast.LENGTH_SHORT).show();
                UserPref.resetPref(context);

                Intent i = new Intent(context, Activity_login_01_intro.class);
                startActivity(i);
                finish();
            }
            else {
                Toast.makeText(context, "자동로그인", Toast.LENGTH_SHORT).show();

                Intent i = new Intent(context, Activity_main_01_menu.class);
                startActivity(i);
                finish();
            }
        }
        else
        {
            Toast.makeText(context, "반갑습니다!", Toast.LENGTH_SHORT).show();

            Intent i = new Intent(context, Activity_login_01_intro.class);
            startActivity(i);
            finish();
        }
    }
}
