/*
 * Shows a fingerprint dialog that cannot be cancelled for an incoming authentication request,
 * reports the outcome through RegAuth, then ends the task and the process. onCreate accepts only
 * extras that carry an "otp" string. init builds the dialog and reads idx, vid, user, code and
 * site from those extras. Each onResume then starts either the Samsung Pass identify path or the
 * framework FingerprintManager path, while a Handler counts down the allowed time. success, stop
 * and failure each report a different status, stop sensing and exit, while onNext hands the same
 * extras to the PIN screen instead.
 */
package com.drabenix.msaber.mghatAdmin.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserData;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.connect.NotificationManagerConnection;
import com.drabenix.msaber.mghatAdmin.query.RegAuth;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class Activity_dialog_02_fingerprint extends AppCompatActivity {

    Context context = this;

    private Dialog dialog;

    /**
     * Set only after the dialog has been shown, so the later dismiss calls are skipped when init
     * never ran.
     */
    boolean onDialog;

    TextView txt_title1;
    TextView txt_title2;
    TextView txt_site;
    ImageView ani_finger;
    private ProgressBar progressBar;

    private FingerprintManager fingerprintManager;
    /**
     * Replaced with a fresh instance each time stopFingerprint cancels it, because a cancelled
     * signal stays cancelled and could not drive another authenticate call.
     */
    CancellationSignal cancellationSignal = new CancellationSignal();
    /**
     * Static, and overwritten by init before sensing starts, so the initial value is not what
     * authStart looks up.
     */
    private static String AES_KEY_NAME = "fingerprintkey";

    boolean isSamsung = false;
    boolean useSamsung = false;

    private SpassFingerprint spassFingerprint;

    /**
     * Shared by both sensor paths. It counts misses before the third one, which triggers failure
     * and resets it to 0.
     */
    int failureCount = 0;

    RegAuth regAuth = new RegAuth();

    Bundle data;

    int idx;
    String vid;
    int user;
    String code;
    String site;
    String wallet;

    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras, or without an "otp" string, the request is rejected with a toast, task
        // removal and a delayed process exit, and init never runs.
        if(getIntent().getExtras() == null) {
            Toast.makeText(context, "인증정보 없음", Toast.LENGTH_SHORT).show();
            finishAndRemoveTask();
            systemExit();
        } else {
            if(getIntent().getExtras().getString("otp") != null) {
                try {
                    init();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, "인증정보 없음", Toast.LENGTH_SHORT).show();
                finishAndRemoveTask();
                systemExit();
            }
        }
    }

    void init() throws IOException {

        // isSamsung becomes true only when useSamsung is set and the device reports fingerprint
        // support. Either exception leaves it false and selects the FingerprintManager path.
        if(useSamsung) {
            try {
                Spass spass = new Spass();
                spass.initialize(context);
                isSamsung = spass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
            } catch (SsdkUnsupportedException e) {
            } catch (UnsupportedOperationException e) {
            }
        }

        // Window features have to be requested before any content is attached. The flags let the
        // screen turn on and stay on while the request is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                + WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                + WindowManager.LayoutParams.FLAG_FULLSCREEN
                + WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                + WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Every device except a Samsung Pass device on Nougat or earlier also gets
        // FLAG_SHOW_WHEN_LOCKED.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N && isSamsung) {
            //samsung, api Nougat 이하
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_dialog_02_fingerprint);
        // Back cannot dismiss it. It ends only through the close or next buttons, the countdown, a
        // sensor result, or leaving the app.
        dialog.setCancelable(false);
        dialog.show();

        onDialog = true;

        txt_title1 = dialog.findViewById(R.id.txt_title1);
        txt_title2 = dialog.findViewById(R.id.txt_title2);
        txt_site = dialog.findViewById(R.id.txt_site);
        progressBar = dialog.findViewById(R.id.progressBar);
        ani_finger = dialog.findViewById(R.id.img_fingerprint);
        ani_finger.setBackgroundResource(R.drawable.anim_fingerprint);
        AnimationDrawable AniFinger = (AnimationDrawable) ani_finger.getBackground();
        AniFinger.start();

        twinkleTitle();

        data = getIntent().getExtras();
        idx = data.getInt("idx");
        vid = data.getString("vid");
        user = data.getInt("user");
        code = data.getString("code");
        site = data.getString("site");
        password = data.getString("password");
        wallet = data.getString("wallet");

        if(vid == null || vid.isEmpty()) {
            txt_site.setText(site);
        } else {
            txt_site.setText(site + " (" + vid + ")");
        }

        // Ties the keystore alias to this request's code. authStart reads the key under this name,
        // so init must run before the first onResume calls startFingerprint.
        AES_KEY_NAME = code;

    }

    /**
     * Called from every onResume. Both paths post the first countdown tick before starting the
     * sensor. On the framework path, any exception from key lookup or cipher setup stops the
     * countdown and resets the bar. It then shows text saying the registered biometrics changed
     * and biometric authentication is unavailable, and leaves the dialog open.
     */
    public void startFingerprint() {

        if(isSamsung) {
            handler.sendEmptyMessage(0);
            authStart_SAMSUNG();
        } else {
            fingerprintManager = getSystemService(FingerprintManager.class);

            try {
                handler.sendEmptyMessage(0);
                authStart();
            } catch (Exception e) {
                progressBar.setProgress(0);
                handler.removeMessages(0);

                ani_finger.setBackground(getResources().getDrawable(R.drawable.icon_fingerprint_ani01));
                txt_title1.setText("등록된 생체정보가 변경되어");
                txt_title2.setText("생체인증이 불가능합니다.");
            }
        }
    }

    private void authStart() throws CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException, KeyStoreException, NoSuchPaddingException, InvalidKeyException {
        KeyStore keyStore = null;

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
        }

        // load(null) is required before reading from the Android keystore. When no key exists
        // under the alias, the method returns without starting authentication, and the tick
        // already posted eventually ends in failure.
        keyStore.load(null);

        SecretKey key = (SecretKey)keyStore.getKey(AES_KEY_NAME,null);
        if(key == null) return;

        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES+"/"+ KeyProperties.BLOCK_MODE_CBC+"/"+ KeyProperties.ENCRYPTION_PADDING_PKCS7);

        // Any init failure propagates to startFingerprint's catch block rather than being handled
        // here.
        cipher.init(Cipher.ENCRYPT_MODE, key);

        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

        // Flags are 0, and the Handler is created on the current thread, so the callbacks below
        // run on the UI thread and can touch views and toasts directly.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                success();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Only lockout is acted on. Other codes, including the cancellation the framework
                // reports after cancellationSignal.cancel(), are ignored, so stopFingerprint in
                // onPause never turns into a failure.
                switch (errorCode) {
                    case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                        failure();
                        Toast.makeText(context, errString, Toast.LENGTH_SHORT).show(); //지문사용제한
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // The third miss ends the request. The first and second misses toast (1/3) and
                // (2/3); the third sees failureCount == 2, resets it and calls failure.
                if (failureCount == 2) {
                    failureCount = 0;
                    failure();
                } else {
                    failureCount++;
                    Toast.makeText(context, "지문오류" + " (" + failureCount + "/3)", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                Toast.makeText(context, helpString, Toast.LENGTH_SHORT).show();
            }
        }, new Handler());
    }

    private void authStart_SAMSUNG() {
        spassFingerprint = new SpassFingerprint(context);
        if (spassFingerprint != null) {
            // Identification is limited to the finger index stored for this vid. When no record
            // exists, startIdentify is never called and only the countdown or the buttons can end
            // the dialog.
            SiteUserData siteUserData = SiteUserDataManager.getInstance().getItemWith(vid);

            if (siteUserData != null) {
                int spassIndex = siteUserData.pref_spassIndex;
                ArrayList<Integer> spassIndexes = new ArrayList<>();
                spassIndexes.add(spassIndex);
                spassFingerprint.setIntendedFingerprintIndex(spassIndexes);

                try {
                    // Exceptions are swallowed, which leaves that same countdown-only outcome.
                    spassFingerprint.startIdentify(identifyListener_SAMSUNG);
                } catch (Exception e) {
                }
            }
        }
    }

    SpassFingerprint.IdentifyListener identifyListener_SAMSUNG = new SpassFingerprint.IdentifyListener(){

        @Override
        public void onFinished(int eventStatus) {
            if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS){
                success();
            } else if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_FAILED || eventStatus == 12) {
                if(failureCount == 2) {
                    failureCount = 0;
                    failure();
                } else {
                    failureCount++;
                    try {
                        spassFingerprint.cancelIdentify();
                    } catch (Exception e) {
                    }
                    Toast.makeText(context, "지문오류" + " (" + failureCount + "/3)", Toast.LENGTH_SHORT).show();

                    authStart_SAMSUNG();
                }

            } else if (eventStatus == 51) {
                // 실패 횟수 초과로 인식 중단
                try {
                    spassFingerprint.cancelIdentify();
                } catch (Exception e) {
                }

                // Unlike the other branches, this one neither reports nor exits. The dialog stays
                // up until the countdown, a button or leaving the app ends it.
                Toast.makeText(context, "너무 많은 실패로 중단됩니다. 잠시 후 이용하세요.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onCompleted() {
        }
    };

    /**
     * Countdown shared by both paths: each tick adds 5 and reschedules after 1000 ms. count is
     * never reset by startFingerprint, so a pause and resume continues from where it stopped.
     * Trace: the first tick gives 5 and the 40th gives 200; the 41st, about 40 s after start,
     * wraps to 0 and calls failure.
     */
    Handler handler = new Handler() {
        int count = 0;

        @Override
        public void handleMessage(@NonNull Message msg) {
            count = count < 200 ? count + 5 : 0;

            if(count == 0) {
                handler.removeMessages(0);
                failure();
            } else {
                progressBar.setProgress(count);
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * success, stop and failure differ only in the third argument to setData (1, 2 or 3) and the
     * toast text. Each one dismisses the dialog, stops the sensor and the countdown, and exits the
     * process.
     */
    void success() {
        regAuth.setData(idx, user, 1, 2, context);

        if(onDialog) dialog.dismiss();
        Toast.makeText(context, "인증 성공", Toast.LENGTH_SHORT).show();
        stopFingerprint();
        finishAndRemoveTask();
        systemExit();
    }

    void stop() { //지문 다이얼로그 창 떠있는 상태에서 다른 화면이 떠서 인식 취소된 경우
        regAuth.setData(idx, user, 2, 2, context);

        if(onDialog) dialog.dismiss();
        Toast.makeText(context, "인증 취소", Toast.LENGTH_SHORT).show();
        stopFingerprint();
        finishAndRemoveTask();
        systemExit();
    }

    void failure() {
        regAuth.setData(idx, user, 3, 2, context);

        if(onDialog) dialog.dismiss();
        Toast.makeText(context, "인증 실패", Toast.LENGTH_SHORT).show();
        stopFingerprint();
        finishAndRemoveTask();
        systemExit();
    }

    /**
     * FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from firing here, where it would call
     * stop() and report a cancel. The full extras, including "otp", are forwarded so the PIN
     * screen's onCreate check passes. finish() without systemExit keeps the process alive for that
     * screen, and no status is reported from here.
     */
    public void onNext(View view) {
        stopFingerprint();
        Toast.makeText(context, "PIN인증으로 변경", Toast.LENGTH_SHORT).show();
        
        Intent intent = new Intent(context, Activity_dialog_03_pin.class);
        intent.putExtras(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        finish();
    }

    public void onClose(View view) {
        stop();
    }

    /**
     * Always clears pending ticks, then cancels whichever sensor path is active. The count value
     * inside handler is left as it is.
     */
    private void stopFingerprint() {
        handler.removeMessages(0);
        if(isSamsung) {
            try {
                if (spassFingerprint != null) {
                    spassFingerprint.cancelIdentify();
                }
            } catch (IllegalStateException e) {

            }
        } else {
            if(cancellationSignal != null) {
                cancellationSignal.cancel();
                cancellationSignal = new CancellationSignal();
            }
        }
    }

    @Override //검색, 홈, 메뉴버튼 눌렀을 때
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving through Home or a similar key reports a cancel and exits rather than just
        // pausing the request.
        stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and after every return to the screen, so sensing restarts while the
        // countdown carries on from its earlier count.
        startFingerprint();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopFingerprint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        if(onDialog) dialog.dismiss();
    }

    /**
     * Fades both titles between 30% and full opacity: one 100 ms pass plus three repeats that
     * reverse direction each time.
     */
    private void twinkleTitle() {
        Animation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(100);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(3);

        txt_title1.startAnimation(anim);
        txt_title2.startAnimation(anim);
    }

    /**
     * Removes notification 0 at once and posts the exit with a 1000 ms delay, so it runs after the
     * current callback and the finish work already queued.
     */
    private void systemExit() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 1000);
        new NotificationManagerConnection().deleteNotification(context, 0);
    }
}
