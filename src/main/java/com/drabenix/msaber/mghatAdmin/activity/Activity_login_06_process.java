/*
 * Runs the last registration step after sign-in: it reads the user, site, code and credentials
 * passed in the intent, stores login state and device details in the "MSABER" preferences,
 * rewrites the last saved site-user record and calls RegAuth. A Timer then ticks every 200 ms on
 * its own thread. Each tick posts a Runnable to the main-thread Handler that shows one progress
 * check line, and at tick 10 the timer stops and onNext opens the end screen. onDestroy cancels
 * the same timer, so no further ticks run once the activity is gone.
 */
package com.drabenix.msaber.mghatAdmin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserData;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.query.CodePref;
import com.drabenix.msaber.mghatAdmin.query.DeviceInfo;
import com.drabenix.msaber.mghatAdmin.query.PreferencesInfo;
import com.drabenix.msaber.mghatAdmin.query.RegAuth;

import java.util.Timer;
import java.util.TimerTask;

public class Activity_login_06_process extends AppCompatActivity {
    /**
     * One Timer per activity; it is cancelled both at tick 10 and in onDestroy, and a Java Timer
     * cannot be scheduled again after cancel.
     */
    Timer timer = new Timer();
    TimerTask task;
    private final Handler handler = new Handler();
    int timer_sec;
    DeviceInfo deviceInfo = new DeviceInfo();
    PreferencesInfo prefInfo = new PreferencesInfo();
    String usid, pswd, code, site;
    int user, indx;
    Context context = this;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_06_process);

        //[애니메이션] 지문 인식
        ImageView img = findViewById(R.id.img_fingerprint);
        img.setBackgroundResource(R.drawable.anim_fingerprint);
        AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
        frameAnimation.start();

        //[수신] 인덱스
        indx = getIntent().getIntExtra("indx", 0);

        //[수신] START액티비티
        user = getIntent().getIntExtra("user", 0);
        code = getIntent().getStringExtra("code");
        site = getIntent().getStringExtra("site");
        usid = getIntent().getStringExtra("usid");
        pswd = getIntent().getStringExtra("pswd");

        //[기기 등록] 토큰 및 고유번호 생성
        deviceInfo = DeviceInfo.getData(context);
        deviceInfo.setToken(user);
        deviceInfo.setUUID(user, context);

        //[기기 등록] 앱 환경설정 데이터
        prefInfo = PreferencesInfo.getPref(context);

        //[기기 등록] 공통코드 저장
        CodePref pref = new CodePref();
        pref.insertCode(context, code);

        //[기기 등록] 정보데이터 프리퍼런스 저장
        SharedPreferences pref_end = context.getSharedPreferences("MSABER", MODE_PRIVATE);
        // All keys below go into one editor and are written together by apply() at the end; apply
        // writes asynchronously, so nothing here waits for the disk.
        SharedPreferences.Editor pref_edit = pref_end.edit();

        //상태값
        pref_edit.putBoolean("pref_isLogin", true);

        //[수정] 사용자 인덱스
        pref_edit.putInt("pref_idx", indx);

        //[수정] 사용자 정보 (마지막 사용자)
        SiteUserData record = SiteUserDataManager.getInstance().lastItem();  //마지막 항목
        // With no saved record, nothing is updated or serialized, but the preference keys are
        // still written.
        if (record != null) {
            record.idx = indx;
            record.pref_user = String.valueOf(user);
            record.pref_site = site;
            record.pref_id = usid;
            record.pref_password = pswd;
            record.code = code;
            // Fields are changed on the record held by the manager first, then the whole list is
            // serialized so the change persists.
            SiteUserDataManager.getInstance().serializeList(context);
        }

        //[저장] 기기 등록 정보 (최종 사용자의 정보 대표)
        pref_edit.putString("pref_uuid", deviceInfo.androidID);
        pref_edit.putString("pref_token", DeviceInfo.getToken());
        pref_edit.putString("pref_device_androidVersion", deviceInfo.androidVersion);
        pref_edit.putString("pref_device_localVersion", deviceInfo.localVersion);
        pref_edit.putString("pref_device_simOperator", deviceInfo.networkOperator);
        pref_edit.putString("pref_device_simSerial", deviceInfo.simSerial);
        pref_edit.putString("pref_device_deviceID", deviceInfo.deviceID);
        pref_edit.putString("pref_device_androidID", deviceInfo.androidID);
        pref_edit.putString("pref_device_phoneNumber", deviceInfo.phoneNumber);
        pref_edit.putString("pref_device_phoneBrand", deviceInfo.phoneBrand);
        pref_edit.putString("pref_device_phoneModel", deviceInfo.phoneModel);
        pref_edit.apply();

        //[DB] 회원 등록
        RegAuth auth = new RegAuth();
        auth.setData(0, user, 1, 1, context);

        //[타이머]
        timer_sec = 0;
        task = new TimerTask() {
            @Override
            public void run() {
                registUser();
                timer_sec++;
            }
        };
        // First run after 600 ms, then every 200 ms. Tick values 1 to 4 arrive at 800, 1000, 1200
        // and 1400 ms and show their lines; tick 10 at 2600 ms ends the screen.
        timer.schedule(task, 600, 200);
    }

    /**
     * Runs on the timer thread, so all view work is posted to the main-thread handler instead of
     * being done here.
     */
    protected void registUser() {
        // The tick is read on the timer thread, so a late main thread still sees each value once.
        final int sec = timer_sec;
        Runnable updater = new Runnable() {
            public void run() {
                switch (sec) {
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        // Views are looked up by name, so the layout needs ids txtCheck1 to
                        // txtCheck4; for sec 3 this resolves txtCheck3.
                        int txt_id = getResources().getIdentifier("txtCheck" + sec, "id", getPackageName());
                        TextView txt_check = findViewById(txt_id);
                        txt_check.setVisibility(View.VISIBLE);
                    }
                    break;
                    case 10:
                        // Cancelling before onNext stops further ticks, so onNext and finish run
                        // once; ticks 0 and 5 to 9 do nothing.
                        timer.cancel(); //타이머 중지
                        onNext();
                        break;
                }
            }
        };
        handler.post(updater);
    }

    public void onNext() {
        Intent intent = new Intent(this, Activity_login_07_end.class);
        intent.putExtra("code", code);
        intent.putExtra("site", site);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        finish();
    }

    /**
     * The empty body ignores the back key, so the screen leaves only through onNext at tick 10.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks if the activity is destroyed before tick 10, so no further updates are
        // scheduled.
        timer.cancel();
    }


}
