/*
 * Runs one authentication request as a full-screen dialog over the lock screen: it checks the
 * device and the stored site user, then confirms the user by a timed OTP step, a Bluetooth beacon,
 * a Wi-Fi SSID or a GPS bounding box, chosen by the "locationtype" extra. Each method has a
 * Handler that ticks the progress bar and fails the request on timeout, while a listener or
 * receiver calls next() once the condition is met. next() either finishes with success() or hands
 * the enriched extras bundle to the fingerprint or PIN activity, depending on "authtype". Every
 * terminal path records a result through RegAuth, releases whatever the on* flags say was opened,
 * finishes the task and schedules process exit.
 */
package com.drabenix.msaber.mghatAdmin.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserData;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.connect.NotificationManagerConnection;
import com.drabenix.msaber.mghatAdmin.query.DeviceInfo;
import com.drabenix.msaber.mghatAdmin.query.LogIndex;
import com.drabenix.msaber.mghatAdmin.query.RegAuth;
import com.drabenix.msaber.mghatAdmin.query.UserValidation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/**
 * Never calls setContentView; all visible UI lives in the Dialog built in init(), so the dialog
 * views are null until init() runs.
 */
public class Activity_dialog_01_location extends AppCompatActivity implements BeaconConsumer {
    Context context;
    private Dialog dialog;
    private BeaconManager beaconManager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Shared by all four check handlers, each filling it from 0 to 100 as its own countdown.
     */
    private ProgressBar progressBar;         //진행율
    Button btn_error;
    TextView txt_title1, txt_title2, txt_site;
    Bundle data;

    String param1, param2, param3;
    String location1, location2, location3, location4;
    String vid, wallet, password, site;
    String id;
    int uidx;
    int user;
    double distance;
    /**
     * Record which of the dialog, beacon binding and Wi-Fi receiver were actually set up, so the
     * exit paths and onDestroy only release those.
     */
    boolean onDialog, onBeacon, onReceiver;
    /**
     * closeType starts at 1 in init() and is set to 5, 6 or 7 by deviceCheck(); onClose() uses it
     * to pick which settings screen to open.
     */
    int idx, authtype, locationtype, closeType;
    String otp, code;

    public Activity_dialog_01_location() {
        context = this;
        // Created here rather than in init() so every exit path, including the missing-user path,
        // can record its result.
        regAuth = new RegAuth();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A request without extras, or without an "otp" string, is rejected with a toast;
        // finishAndRemoveTask() and the delayed exit end the process about a second later.
        if(getIntent().getExtras() == null) {
            Toast.makeText(context, "인증정보 없음", Toast.LENGTH_SHORT).show();
            finishAndRemoveTask();
            systemExit();
        }else {
            if(getIntent().getExtras().getString("otp")==null){
                Toast.makeText(context, "인증정보 없음", Toast.LENGTH_SHORT).show();
                finishAndRemoveTask();
                systemExit();
            }else {
                try {
                    init();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void init() throws IOException {
        // The window flags let the dialog appear and wake the screen over the keyguard and keep
        // the screen on while the check runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_dialog_01_location);
        // Not cancellable, so the only ways out are onClose(), a check result, or leaving the
        // screen (onUserLeaveHint).
        dialog.setCancelable(false);
        txt_title1 = dialog.findViewById(R.id.txt_title1);
        txt_title2 = dialog.findViewById(R.id.txt_title2);
        txt_site = dialog.findViewById(R.id.txt_site);
        btn_error = dialog.findViewById(R.id.btn_error);
        progressBar = dialog.findViewById(R.id.progressBar);

        onDialog = false;
        onBeacon = false;
        onReceiver = false;

        data = getIntent().getExtras();
        closeType = 1;
        idx = data.getInt("idx");
        authtype = data.getInt("authtype");
        locationtype = data.getInt("locationtype");
        otp = data.getString("otp");
        code = data.getString("code");
        param1 = data.getString("param1");
        param2 = data.getString("param2");
        param3 = data.getString("param3");

        location1 = data.getString("location1");
        location2 = data.getString("location2");
        location3 = data.getString("location3");
        location4 = data.getString("location4");
        // When the request carries no threshold, beacons must be closer than 10, in the units
        // Beacon.getDistance() returns.
        distance = data.getDouble("distance", 10);
        vid = data.getString("vid");
        SiteUserDataManager manager = SiteUserDataManager.getInstance();
        // The user record is looked up by "vid"; without it the request fails at once, before any
        // device check or dialog.
        SiteUserData item = manager.getItemWith(vid);
        if (item != null){
            uidx = item.idx;
            // pref_user must be a numeric string, since Integer.parseInt throws on anything else.
            user = Integer.parseInt(item.pref_user);
            id = item.pref_id;
            password = item.pref_password;
            site = item.pref_site;
            wallet = item.pref_wallet;
            Log.d("MS2 - wallet ", ""+ code);

            // The stored credentials are copied into the same bundle that next() forwards to the
            // fingerprint or PIN activity.
            data.putString("wallet", wallet);
            data.putString("password", password);
            data.putString("site", site);
            data.putInt("user", user);

            if(vid != null && !vid.isEmpty()) {
                txt_site.setText(site + " ("+vid+")");
            }else {
                txt_site.setText(site);
            }

            //디바이스 상태 책크
            if (deviceCheck()) {
                // A locationtype other than 1 to 4 starts no check, so the dialog stays up with no
                // timer until the user closes or leaves.
                switch (locationtype) {
                    case 1://OTP인증
                        txt_title1.setText("사용자 확인중입니다.");
                        txt_title2.setText("");
                        otpCheck();
                        break;
                    case 2://beacon인증
                        txt_title1.setText("위치 확인중입니다.");
                        txt_title2.setText("BLUETOOTH");
                        beaconCheck();
                        break;
                    case 3://wifi인증
                        txt_title1.setText("위치 확인중입니다.");
                        txt_title2.setText("WIFI");
                        wifiCheck();
                        break;
                    case 4://GPS인증
                        txt_title1.setText("위치 확인중입니다.");
                        txt_title2.setText("GPS");
                        gpsCheck();
                        break;
                }
                dialog.show();
                twinkleTitle();
                onDialog = true;
            }
        }
        else {
            failureNoUserInfo();
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first one that fails, so only that
     * failure's message and closeType are shown; for example, an offline device with Bluetooth off
     * reports the network (closeType 5), not Bluetooth. On any failure it records result 3, shows
     * the error button and the dialog, and returns false so init() starts no check.
     */
    boolean deviceCheck() {
        boolean result = true;
        DeviceInfo deviceInfo = new DeviceInfo();
        ContentValues v = new ContentValues();
        v.put("code", code);
        v.put("id", id);
        v.put("password", password);
        UserValidation userValidation = UserValidation.getData(v);
        // The request's idx must equal the index LogIndex returns for this user's uidx, otherwise
        // the "log" check below rejects it.
        int curIdx = LogIndex.getIndex(uidx);

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //디바이스 루팅 체크
        if (deviceInfo.isRooting()) {
            txt_title1.setText("루팅 문제로");
            txt_title2.setText("인증이 불가능 합니다.");
            btn_error.setText("닫기");
            result = false;
        }
        //네트워크 체크
        else if (!deviceInfo.isOnline(context)) {
            txt_title1.setText("네트워크 문제로");
            txt_title2.setText("인증이 불가능 합니다.");
            btn_error.setText("네트워크 설정");
            closeType = 5;
            result = false;
        }
        // 디바이스 변경 체크
        else if (deviceInfo.isChange(context)){
            txt_title1.setText("디바이스 정보 변경으로");
            txt_title2.setText("인증이 불가능 합니다.");
            btn_error.setText("닫기");
            result = false;
        }
        //log 체크
        else if (idx != curIdx){
            txt_title1.setText("사용자 정보가 일치하지 않아");
            txt_title2.setText("인증이 불가능 합니다.");
            btn_error.setText("닫기");
            result = false;
        }
        //사용자정보
        else if(!userValidation.isUser) {
            txt_title1.setText("사용자 정보 변경으로");
            txt_title2.setText("인증이 불가능 합니다.");
            btn_error.setText("닫기");
            result = false;
        }
        //블루투스 체크
        else if (locationtype == 2 && bluetoothAdapter == null) {
            txt_title1.setText("인증을 위해서");
            txt_title2.setText("블루투스가 필요합니다.");
            btn_error.setText("닫기");
            result = false;
        }
        //블루투스 체크
        else if (locationtype == 2 && !bluetoothAdapter.isEnabled()) {
            txt_title1.setText("인증을 위해서");
            txt_title2.setText("블루투스가 활성화 되어야 합니다.");
            btn_error.setText("블루투스 설정");
            closeType = 6;
            result = false;
        }
        // wifi 체크
        else if (locationtype == 3 && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            txt_title1.setText("인증을 위해서");
            txt_title2.setText("WIFI가 활성화 되어야 합니다.");
            btn_error.setText("WIFI 설정");
            closeType = 5;
            result = false;
        }
        //GPS 체크
        else if (locationtype == 4 && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            txt_title1.setText("인증을 위해서");
            txt_title2.setText("GPS가 활성화 되어야 합니다.");
            btn_error.setText("GPS 설정");
            closeType = 7;
            result = false;
        }

        if (!result) {
            regAuth.setData(idx, user, 3, 2, context);
            btn_error.setVisibility(View.VISIBLE);
            dialog.show();
            twinkleTitle();
            onDialog = true;
        }

        return result;
    }

    /**
     * Fixed delay for OTP mode: count rises by 2 every 20 ms, so it reaches 100 after 50 ticks,
     * about one second, and then calls next().
     */
    Handler otpHandler = new Handler() {
        int count = 0;

        @Override
        public void handleMessage(Message msg) {
            if (count < 100) {
                count += 2;
                progressBar.setProgress(count);
                otpHandler.sendEmptyMessageDelayed(0, 20);
            }
            else {
                // count is a field of this Handler instance, so it is reset before moving on to
                // let a later run start from zero.
                count = 0;
                if (authtype == 1)
                    Toast.makeText(context, "인증 완료", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, "인증이 가능한 사용자입니다.", Toast.LENGTH_SHORT).show();
                otpHandler.removeMessages(0);
                next();
            }
        }
    };

    void otpCheck() {
        //OTP 체크
        otpHandler.sendEmptyMessage(0);
    }

    /**
     * Polls the latest ranged beacons every 100 ms for up to 100 ticks, about ten seconds, then
     * calls failure(). A beacon whose id2 equals location1 or location2 counts a reading only when
     * it is nearer than distance and differs from the last counted value; the third such reading
     * passes. For example, with distance 10 and readings 4.1, 4.1, 3.8, 5.0, the repeated 4.1 is
     * skipped and 5.0 makes distanceCnt 3.
     */
    Handler beaconHandler = new Handler() {
        int count = 0;
        int distanceCnt = 0;
        double distanceNum = 0;

        @Override
        public void handleMessage(Message msg) {
            if (count < 100) {
                count++;
                progressBar.setProgress(count);

                for (Beacon beacon : beaconList) {
                    if (beacon.getId2().toString().equals(location1) || beacon.getId2().toString().equals(location2)){
                        if (beacon.getDistance() < distance && distanceNum != beacon.getDistance()) {
                            distanceNum = beacon.getDistance();
                            distanceCnt++;
                        }
                        if (distanceCnt > 2) {
                            count = 0;
                            if (authtype == 1)
                                Toast.makeText(context, "인증 완료", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, "인증이 가능한 위치입니다.", Toast.LENGTH_SHORT).show();
                            beaconHandler.removeMessages(0);
                            next();
                            return;
                        }
                    }
                }
                beaconHandler.sendEmptyMessageDelayed(0, 100);
            }
            else {
                count = 0;
                beaconHandler.removeMessages(0);
                failure();
            }
        }
    };

    /**
     * Written by the range notifier in onBeaconServiceConnect and read by beaconHandler; both run
     * through callbacks, and the list keeps the last non-empty scan because empty results are
     * ignored.
     */
    private List<Beacon> beaconList = new ArrayList<>();

    void beaconCheck() {
        //BEACON 체크
        beaconManager = BeaconManager.getInstanceForApplication(this);
        // Adds a parser so the library can decode the beacon format carrying the identifiers
        // compared against location1 and location2.
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
        // bind() leads to onBeaconServiceConnect(), which starts ranging; the handler is started
        // right away and simply sees an empty list until results arrive.
        beaconManager.bind(this);

        beaconHandler.sendEmptyMessage(0);
        onBeacon = true;
    }

    /**
     * Only a timeout for Wi-Fi mode: after 100 ticks of 100 ms it calls failure(), unless the scan
     * receiver matched first and removed its pending message.
     */
    Handler wifiHandler = new Handler() {
        int count = 0;

        @Override
        public void handleMessage(Message msg) {
            if (count < 100) {
                count++;
                progressBar.setProgress(count);
                wifiHandler.sendEmptyMessageDelayed(0, 100);
            }
            else {
                count = 0;
                wifiHandler.removeMessages(0);
                failure();
            }
        }
    };

    void wifiCheck() {
        //wifi 체크
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

            // Passes as soon as any scan result's SSID equals location1; Objects.equals keeps a
            // null location1 or SSID from throwing.
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    List<ScanResult> scanResults = wifiManager.getScanResults();

                    for (int i = 0, size = scanResults.size(); i < size; i++) {
                        if (Objects.equals(location1, scanResults.get(i).SSID)) {
                            if (authtype == 1)
                                Toast.makeText(context, "인증 완료", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, "인증이 가능한 위치입니다.", Toast.LENGTH_SHORT).show();
                            wifiHandler.removeMessages(0);
                            next();
                            break;
                        }
                    }
                }
            };
            registerReceiver(broadcastReceiver, intentFilter);
            wifiManager.startScan();
            // Marks the receiver as registered so onDestroy unregisters it exactly when
            // registerReceiver ran.
            onReceiver = true;
        }

        // The timeout starts even if Wi-Fi is off, in which case no scan runs and the request
        // fails after about ten seconds.
        wifiHandler.sendEmptyMessage(0);
    }

    /**
     * Timeout for GPS mode: after about ten seconds without a location fix it calls failure().
     */
    Handler gpsHandler = new Handler() {
        int count = 0;

        @Override
        public void handleMessage(Message msg) {
            if (count < 100) {
                count++;
                progressBar.setProgress(count);
                gpsHandler.sendEmptyMessageDelayed(0, 100);
            }
            else {
                count = 0;
                gpsHandler.removeMessages(0);
                failure();
            }
        }
    };

    void gpsCheck() {
        // GPS 체크
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The first fix from either provider decides the result, and the listener then unregisters
        // itself. location1 to location4 must be numeric strings, as parseDouble throws otherwise.
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();

                // The fix must lie strictly inside the box bounded by latitude
                // location1..location3 and longitude location2..location4; with 37.50, 127.00,
                // 37.60, 127.10 a fix at 37.55, 127.05 passes, while one exactly on 37.50 fails.
                if (latitude > Double.parseDouble(location1.trim()) &&
                        latitude < Double.parseDouble(location3.trim()) &&
                        longitude > Double.parseDouble(location2.trim()) &&
                        longitude < Double.parseDouble(location4.trim())) {
                    if (authtype == 1)
                        Toast.makeText(context, "인증 완료", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(context, "인증이 가능한 위치입니다.", Toast.LENGTH_SHORT).show();
                    gpsHandler.removeMessages(0);
                    next();
                }
                else {
                    gpsHandler.removeMessages(0);
                    failure();
                }
                locationManager.removeUpdates(this);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}
        };

        // Both the network and GPS providers feed the same listener with no minimum time or
        // distance, so whichever answers first is used.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f,locationListener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f,locationListener);

        gpsHandler.sendEmptyMessage(0);
    }

    RegAuth regAuth;

    /**
     * The success, stop, failure and failureNoUserInfo exits differ only in the result code given
     * to RegAuth (1, 2, 3, 3) and the toast; each then tears down and ends the process.
     */
    void success() {

        regAuth.setData(idx, user, 1, 2, context);
        Toast.makeText(context, "인증 성공", Toast.LENGTH_SHORT).show();
        if (onBeacon)
            beaconManager.unbind(this);
        if (onDialog)
            dialog.dismiss();
        finishAndRemoveTask();
        systemExit();
    }

    void stop() {
        regAuth.setData(idx, user, 2, 2, context);
        if (onBeacon)
            beaconManager.unbind(this);
        if (onDialog)
            dialog.dismiss();
        finishAndRemoveTask();
        systemExit();
    }

    void failure() {

        regAuth.setData(idx, user, 3, 2, context);
        Toast.makeText(context, "인증 실패", Toast.LENGTH_SHORT).show();
        if (onBeacon)
            beaconManager.unbind(this);
        if (onDialog)
            dialog.dismiss();
        finishAndRemoveTask();
        systemExit();
    }

    void failureNoUserInfo() {

        regAuth.setData(idx, user, 3, 2, context);
        Toast.makeText(context, "인증 실패 - 사용자 정보가 없습니다. 로그인을하여 주십시오.", Toast.LENGTH_SHORT).show();
        if (onBeacon)
            beaconManager.unbind(this);
        if (onDialog)
            dialog.dismiss();
        finishAndRemoveTask();
        systemExit();
    }

    /**
     * The beacon binding is released before any hand-off, because the next activity does not
     * release it.
     */
    void next() {
        if (onBeacon)
            beaconManager.unbind(this);

        Boolean isFinger = false;
        SiteUserDataManager manager = SiteUserDataManager.getInstance();
        SiteUserData item = manager.getItemWith(vid);
        if(item !=null)  isFinger= item.pref_isFinger;

        Intent intent = null;
        // authtype 1 and any unknown value end here with success(); the other cases pick the next
        // screen, where 2 uses fingerprint only when the stored user has pref_isFinger set.
        switch (authtype) {
            case 1://아무것도 요구하지 않음
            default:
                success();
                break;
            case 2://자동 판단
                if(isFinger) intent = new Intent(this, Activity_dialog_02_fingerprint.class);
                else intent = new Intent(this, Activity_dialog_03_pin.class);
                break;
            case 3://PIN번호 무조건 사용
                intent = new Intent(this, Activity_dialog_03_pin.class);
                break;
            case 4://지문무조건사용
                intent = new Intent(this, Activity_dialog_02_fingerprint.class);
                break;
            case 5:
                intent = new Intent(this, Activity_dialog_02_fingerprint.class);
                break;
        }

        if (intent != null) {
            NotificationManagerConnection nft = new NotificationManagerConnection();
            nft.deleteNotification(this, 0);

            // Forwards the original extras plus the wallet, password, site and user added in
            // init(); NO_HISTORY keeps the next screen off the back stack.
            intent.putExtras(data);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        }
    }

    /**
     * Click handler for the error button. It removes every handler's pending tick first, so a
     * running timeout cannot call failure() after the close, then opens the settings screen
     * matching closeType and records result 2 through stop().
     */
    public void onClose(View v) {

        if (onBeacon)
            beaconManager.unbind(this);
        if (onDialog)
            dialog.dismiss();
        otpHandler.removeMessages(0);
        beaconHandler.removeMessages(0);
        wifiHandler.removeMessages(0);
        gpsHandler.removeMessages(0);

        switch (closeType) {
            case 5://네트워크 에러 - WIFI 설정 화면으로
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case 6://블루투스 설정 화면으로
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            case 7://GPS 설정 화면으로
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            default:
                Toast.makeText(context, "인증 취소", Toast.LENGTH_SHORT).show();
                break;
        }
        stop();
    }

    //비콘 리스너
    @Override
    public void onBeaconServiceConnect() {
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Empty ranging rounds are ignored, so a beacon seen once stays in beaconList
                // until a later non-empty round replaces it.
                if (beacons.size() > 0) {
                    beaconList.clear();
                    beaconList.addAll(beacons);
                }
            }
        });

        try {
            // A Region with all identifiers null ranges every beacon the parsers decode; filtering
            // by id2 happens in beaconHandler.
            beaconManager.startRangingBeaconsInRegion(new Region("MSABER", null, null, null));
        } catch (RemoteException e) {   }
    }

    //화면 이탈 시 인증 중단 (not again when this screen itself opened the settings and ended)
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Leaving by Home or another app ends the request with result 2, but isFinishing() skips
        // this once an exit path or next() has already called finish.
        if (!isFinishing()) stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded by onReceiver because unregisterReceiver throws for a receiver that was never
        // registered.
        if (onReceiver) unregisterReceiver(broadcastReceiver);
    }

    //Title blinking effect
    private void twinkleTitle() {

        // Fades from 30% to full opacity in 100 ms, reversing on each of three repeats, so both
        // titles flash for about 400 ms after a 20 ms offset.
        Animation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(100);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(3);
        txt_title1.startAnimation(anim);
        txt_title2.startAnimation(anim);
    }

    //System shutdown
    private void systemExit() {
        // The process is killed one second after the call, so the finish, toasts and notification
        // removal queued before it still get time to run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 1000);
        //notificationManager deleted
        NotificationManagerConnection nft = new NotificationManagerConnection();
        nft.deleteNotification(this, 0);
    }
}
