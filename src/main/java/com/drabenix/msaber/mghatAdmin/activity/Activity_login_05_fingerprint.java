/*
 * Runs the fingerprint step of the login flow: it reads six values from the launching intent, lets
 * the user start a scan, and forwards the same values to the process screen or back to the PIN
 * screen. A scan first shows a notice dialog. It then either generates an AndroidKeyStore AES key
 * bound to user authentication and asks FingerprintManager to authenticate a cipher built on it,
 * or runs a Samsung Pass identify session when that feature was detected. Both paths share
 * failureCount and end in success(), which enables the next button, or in failure() after three
 * misses. stopFingerprint() cancels whichever scan is running.
 */
package com.drabenix.msaber.mghatAdmin.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserData;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

//[LOGIN] 05. 본인 확인 : 지문등록
public class Activity_login_05_fingerprint extends AppCompatActivity {

    //현재 activity context
    Context context;
    //다음버튼
    Button btn_next;
    //지문등록면 Layer
    Button btn_fingerON, btn_fingerOFF, btn_cancel;
    //제목
    TextView txt_title1, txt_title2;
    //지문센서 아이콘
    ImageView img_finger;

    //보안 Parameter (이전 단계에서 전달한 Parameter)
    int indx, user;
    /**
     * The six values are copied from the launching intent in onCreate and passed unchanged to the
     * next screen; each of the three exit paths puts all six back as extras.
     */
    String code, site, usid, pswd;


    //----------------------------- (2)등록정보 생성 -------------------------------------------------------------------
    //(1)Fingerprint
    private final long FINISH_INTERVAL_TIME = 2000;               //back Button 체크용
    /**
     * Time of the last back press that did not close the screen; it is 0 until the first press, so
     * with a real clock the first press never falls inside the FINISH_INTERVAL_TIME window.
     */
    private long backPressedTime = 0;                             //back Button 체크용
    /**
     * Alias of the keystore key; onCreate replaces it with the code extra before any key is
     * generated or looked up, so generateKey and authStart use the same alias.
     */
    private String AES_KEY_NAME = "fingerprintkey";               //키 식별자


    /**
     * Set only in onFingerprint; authStart calls authenticate on it, so a Google-path scan can
     * only run after that method.
     */
    private FingerprintManager fingerprintManager;                //지문API 호출정보
    /**
     * One signal serves one scan: stopFingerprint cancels it and stores a fresh one here, so the
     * next authenticate call is not handed an already cancelled signal.
     */
    CancellationSignal cancellationSignal = new CancellationSignal();
    /**
     * AndroidKeyStore instance obtained in init; load(null) is called on it before each key
     * generation and each lookup.
     */
    private KeyStore mKeyStore;                                   //KeyStore정보
    /**
     * Frame animation taken from img_finger's background in startFingerprint; success, failure and
     * stop replace that background with a still image.
     */
    AnimationDrawable ani;                                        //지문스캔 Animation

    //(2)Samsung
    boolean isSamsung = false;                         //Samsung API 활성화여부
    /**
     * Gates the Samsung probe in init; isSamsung can only become true when this is true.
     */
    boolean useSamsung = false;                        //Samsung API 사용여부
    /**
     * Index and unique ID of the finger Samsung Pass identified; on the Google path they keep
     * these initial values and onNext still copies them into the user record.
     */
    int spassIndex = 0;                                //Samsung 지문 index
    String spassID = "";                               //Samsung 지문 고유ID
    private SpassFingerprint spassFingerprint;
    /**
     * Consecutive rejected touches, shared by both scan paths; it reaches 2 on the second miss,
     * and the third miss resets it to 0 and ends the scan.
     */
    int failureCount = 0;                              //실패카운트


    //------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_05_fingerprint);

        //context 생성
        context = this;

        // Missing int extras fall back to 0; missing string extras come back as null and are
        // forwarded as null.
        Intent intent = getIntent();
        indx = intent.getIntExtra("indx", 0);
        user = intent.getIntExtra("user", 0);
        code = intent.getStringExtra("code");
        site = intent.getStringExtra("site");
        usid = intent.getStringExtra("usid");
        pswd = intent.getStringExtra("pswd");

        //지문 등록용 키 식별자
        AES_KEY_NAME = code;

        //Element 위치값 설정
        init();
    }

    //--------------------------------------------------------------------------------------------------------------
    void init() {

        // Finds the views that later steps rewrite; twinkleTitle needs both title views, so it
        // runs only after they are found.
        btn_next = findViewById(R.id.btn_next);
        btn_fingerON = findViewById(R.id.btn_fingerON);
        btn_fingerOFF = findViewById(R.id.btn_fingerOFF);
        btn_cancel = findViewById(R.id.btn_cancel);
        txt_title1 = findViewById(R.id.txt_title1);
        txt_title2 = findViewById(R.id.txt_title2);
        img_finger = findViewById(R.id.img_fingerprint);
        twinkleTitle();

        // Samsung Pass is probed only here; an unsupported-SDK or unsupported-operation exception
        // leaves isSamsung false, which routes startFingerprint and stopFingerprint to the
        // FingerprintManager path.
        if (useSamsung) {
            //Samsung
            try {
                Spass spass = new Spass();
                spass.initialize(context);
                isSamsung = spass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
            } catch (SsdkUnsupportedException e) {

            } catch (UnsupportedOperationException e) {

            }
        }

        //Google
        try {
            // Only the instance is fetched here; generateKey and authStart load the keystore
            // before they use it.
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {

        }
    }
    //----------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {

        long tempTime = System.currentTimeMillis();
        // Example: a press at 10,000 ms after one at 8,500 ms gives 1,500, inside the window, so
        // the screen closes. A press at 11,000 ms after 8,500 gives 2,500, so only the toast shows
        // and 11,000 becomes the new reference. A negative interval, from a clock set backwards,
        // counts as a first press.
        long intervalTime = tempTime - backPressedTime;

        if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
            super.onBackPressed();
        } else {
            backPressedTime = tempTime;
            Toast.makeText(getApplicationContext(), "뒤로 버튼을 한번더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
        }
    }


    // ============================================================================================================[다음이동]
    public void onNext(View v) {

        //다음 Next로 진행
        SiteUserData iData = SiteUserDataManager.getInstance().lastItem();
        // lastItem may be null; then nothing is recorded and the flow still moves on. Otherwise
        // the most recent user record is marked as using a fingerprint, together with the Samsung
        // index and ID.
        if (iData != null) {
            iData.pref_spassID = spassID;
            iData.pref_spassIndex = spassIndex;
            iData.pref_isFinger = true;
        }


        //[ 호출 Activity ]
        Intent intent = new Intent(context, Activity_login_06_process.class);
        //Parameter
        intent.putExtra("indx", indx);
        intent.putExtra("user", user);
        intent.putExtra("code", code);
        intent.putExtra("site", site);
        intent.putExtra("usid", usid);
        intent.putExtra("pswd", pswd);
        //호출 및 Activity 종료
        startActivity(intent);
        // Slides the next screen in from the right; finish removes this screen, so going back from
        // the next screen does not return here.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        finish();
    }

    //(0)_pin
    //-----------------------------------------------------------------------------------------------------------------
    public void onBack(View v) {
        //[ 호출 Activity ]
        Intent it_return = new Intent(context, Activity_login_03_pin.class);
        //Parameter
        it_return.putExtra("indx", indx);
        it_return.putExtra("user", user);
        it_return.putExtra("code", code);
        it_return.putExtra("site", site);
        it_return.putExtra("usid", usid);
        it_return.putExtra("pswd", pswd);
        //호출 및 Activity 종료
        startActivity(it_return);
        // Uses the opposite slide pair from onNext, so returning to the PIN screen animates
        // backwards.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        finish();

    }


    //------------------------------------------------------------------------------------------------------------
    //지문 등록 포기 확인
    //-----------------------------------------------------------------------------------------------------------------
    public void onCancel(View v) {

        // Asks before skipping the fingerprint step; because it is not cancelable, the dialog
        // closes only through one of its two buttons.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("지문등록 안함");
        dialog.setMessage("[" + getResources().getString(R.string.app_name) + "] 앱에 지문등록을 하지 않을 경우 PIN을 통해서만 인증이 가능하며 보안에 취약해 집니다.\n\n" +
                "지문등록을 하지 않으시겠습니까?");
        dialog.setCancelable(false);    //취소 비활성화
        // Yes goes straight to the process screen with the same six extras. Unlike onNext, it does
        // not mark the user record, so pref_isFinger is not set on this path.
        dialog.setPositiveButton("네", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //[ 호출 Activity ]
                Intent it_return = new Intent(context, Activity_login_06_process.class);
                //Parameter
                it_return.putExtra("indx", indx);
                it_return.putExtra("user", user);
                it_return.putExtra("code", code);
                it_return.putExtra("site", site);
                it_return.putExtra("usid", usid);
                it_return.putExtra("pswd", pswd);
                //호출 및 Activity 종료
                context.startActivity(it_return);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                finish();


            }
        });
        // No only dismisses the dialog and leaves the screen unchanged.
        dialog.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.create().show();
    }

    //---------------------------------------------------------------------------------------------------------------------------------------
    //(1) 권한체크 (지문 권한 획득)
    //---------------------------------------------------------------------------------------------------------------------------------------
    @TargetApi(Build.VERSION_CODES.M)
    public void onFingerprint(View view) {

        //지문 등록여부 체크
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        // Kept in the field because authStart calls authenticate on it later.
        fingerprintManager = getSystemService(FingerprintManager.class);
        // A device with no enrolled finger gets a dialog with no confirm button, so no scan can
        // start until a finger is enrolled and this method runs again.
        if (fingerprintManager.hasEnrolledFingerprints()) {
            dialog.setTitle("지문등록 주의사항");
            dialog.setMessage("[" + getResources().getString(R.string.app_name) + "] 앱에 등록되는 지문은 스마트폰에 등록된 지문을 사용합니다. 사용자의 지문이 아닌 타인의 지문으로 인한 보안사고는 사용자의 책임이므로 다른 사용자의 지문은 삭제하신 후 등록 부탁드립니다.\n\n" +
                    "새로운 지문 등록 또는 변경은 [지문설정]으로 이동하여 이용하시기 바랍니다.\n\n" +
                    "[확인]을 누르면 지문등록이 시작됩니다.\n");
            dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The scan starts only after the user confirms the notice.
                    startFingerprint();
                }
            });
            dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }else{
            dialog.setTitle("지문등록 필요");
            dialog.setMessage("지문이 등록되지 않습니다. 새로운 지문 등록을 위해 [지문설정]으로 이동하시기 바랍니다.\n");
        }
        // Added on both branches, so either dialog can send the user to the system security
        // settings to enroll or change fingers.
        dialog.setNeutralButton("지문설정", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                startActivityForResult(intent, 0);
            }
        });
        dialog.setCancelable(false);
        dialog.create().show();

    }


    //---------------------------------------------------------------------------------------------------------------------------------------
    //지문확인 시작
    public void startFingerprint(){

        //(2)지문등록 시작
        //화면 표기 (GUI)
        btn_fingerON.setVisibility(View.GONE);
        // During a scan only the stop button shows; success, failure and stop each set all three
        // buttons again.
        btn_fingerOFF.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(View.GONE);

        // The animated drawable has to be set as the background before getBackground can be cast
        // to AnimationDrawable and started.
        img_finger.setBackgroundResource(R.drawable.anim_fingerprint);
        ani = (AnimationDrawable) img_finger.getBackground();
        ani.start();

        txt_title1.setText("지문센서에");
        txt_title2.setText("지문을 터치해 주세요.");
        twinkleTitle();


        //1)SAMSUNG 지문등록
        if (isSamsung) {
            //Samsung 지문 활성화
            authStart_SAMSUNG();
        }
        //2)GOOGLE 지문등록
        else {
            // Key generation and authentication are tried separately. If generation throws,
            // authStart still runs and can use a key left under the same alias by an earlier call;
            // if no key exists, it returns without scanning.
            try {
                generateKey();
            } catch (Exception e) {

            }

            try {
                authStart();
            } catch (Exception e) {

            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    //(2)등록정보 생성 및 확인
    //------------------------------------------------------------------------------------------------------------------------------------------------
    //(1)Fingerprint
    @TargetApi(Build.VERSION_CODES.M)
    private void generateKey()
            throws NoSuchProviderException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, IOException, CertificateException {
        KeyGenerator keyGenerator;
        // Fingerprint API only available on from Android 6.0 (M)
        keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // An AndroidKeyStore instance must be loaded before use; it takes no stream and no
        // password.
        mKeyStore.load(null);

        // The key is bound to the alias taken from the code extra and may be used both to encrypt
        // and to decrypt.
        final KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                AES_KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
        // Require the user to authenticate with a fingerprint to authorize every use
        // of the key
        builder.setUserAuthenticationRequired(true);
        // CBC with PKCS7 padding matches the AES/CBC/PKCS7Padding transformation that authStart
        // requests; if the two differed, the cipher init there would reject the key.
        builder.setBlockModes(KeyProperties.BLOCK_MODE_CBC);
        builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
        keyGenerator.init(builder.build());
        // Creates the key inside the keystore; no key material is returned to this code.
        keyGenerator.generateKey();
    }

    //--------------------------------------------------------------------------------------------------------------------
    @TargetApi(Build.VERSION_CODES.M)
    private void authStart()
            throws CertificateException, NoSuchAlgorithmException, IOException,
            UnrecoverableKeyException, KeyStoreException, NoSuchPaddingException,
            InvalidKeyException, SecurityException {
        mKeyStore.load(null);
        // A null result means no key exists under the alias. The method then returns before any
        // scan starts, with no callback and no change to the screen.
        final SecretKey key = (SecretKey) mKeyStore.getKey(AES_KEY_NAME, null);
        final Cipher cipher;
        if (key == null) {
            return;
        }
        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // Initialising the cipher with the auth-bound key and wrapping it in a CryptoObject ties
        // the scan to that key; the cipher becomes usable only after a successful fingerprint
        // match.
        cipher.init(Cipher.ENCRYPT_MODE, key);

        final FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

        final FingerprintManager.AuthenticationCallback callback = new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult result) {
                // A match does not reset failureCount.
                success();
            }

            @Override
            public void onAuthenticationError(final int errorCode, final CharSequence errString) {
                // Every error but cancel ends the scan as a failure. The cancel error raised by
                // stopFingerprint() lands in this method too and is ignored, so stopping a scan
                // does not trigger failure() a second time.
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    stopFingerprint();
                    failure();
                    Toast.makeText(context, errString, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // Worked count: the first miss raises failureCount to 1 and shows 1/3, and the
                // second raises it to 2 and shows 2/3. On the third miss failureCount is already
                // 2, so 3/3 is shown, the count returns to 0, the scan is cancelled and failure()
                // resets the screen for a retry.
                if (failureCount == 2) {
                    Toast.makeText(context, "오류 " + 3 + "/" + 3, Toast.LENGTH_SHORT).show();
                    failureCount = 0;

                    stopFingerprint();
                    failure();
                } else {
                    failureCount++;
                    Toast.makeText(context, "오류 " + failureCount + "/" + 3, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAuthenticationHelp(final int helpCode, final CharSequence helpString) {
                // A help hint (a partial or moved touch) is shown and uses up no try.
                Toast.makeText(context, helpString, Toast.LENGTH_SHORT).show();
            }
        };
        // Flags are 0. The new Handler belongs to the calling thread, which is the UI thread when
        // this is reached through the dialog button, so the callbacks above run there and can
        // update views directly.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, callback, new Handler());
    }

    //(2)Samsung_Pass
    //------------------------------------------------------------------------------------------------
    private void authStart_SAMSUNG() {
        // A new SpassFingerprint is created for every attempt, including each retry from the
        // listener, so spassFingerprint refers to the session started last.
        spassFingerprint = new SpassFingerprint(context);
        if (spassFingerprint != null) {
            spassFingerprint.startIdentify(identifyListener_SAMSUNG);
        }
    }

    //지문스캔 Listener
    SpassFingerprint.IdentifyListener identifyListener_SAMSUNG = new SpassFingerprint.IdentifyListener() {

        @Override
        public void onReady() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onFinished(int eventStatus) {

            // On success it reads the identified finger's index, looks up that finger's unique ID
            // with the same index, then stops the scan and shows success.
            if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS) {

                spassIndex = spassFingerprint.getIdentifiedFingerprintIndex();
                spassID = spassFingerprint.getRegisteredFingerprintUniqueID().get(spassIndex);
                stopFingerprint();
                success();
            } else if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_FAILED) {      //16

                // Same three-try rule as the FingerprintManager path. Here each miss ends the
                // identify session, so on the first two misses the session is cancelled and a
                // fresh one is started through authStart_SAMSUNG; the third miss calls failure().
                if (failureCount == 2) {
                    failureCount = 0;

                    stopFingerprint();
                    failure();
                } else {
                    failureCount++;

                    try {
                        spassFingerprint.cancelIdentify();
                    } catch (Exception e) {

                    }
                    Toast.makeText(context, "지문오류 (" + failureCount + "/3)", Toast.LENGTH_SHORT).show();
                    authStart_SAMSUNG();
                }
            } else if (eventStatus == 51) {         //실패 횟수 초과로 중단
                // This status only cancels the session and shows a toast; the screen keeps its
                // scanning state and failureCount is left unchanged.
                try {
                    spassFingerprint.cancelIdentify();
                } catch (Exception e) {

                }
                Toast.makeText(context, "너무 많은 실패로 중단됩니다. 잠시 후 이용하세요.", Toast.LENGTH_SHORT).show();
            }
        }

    };

    //----------------------------------------------------------------------------------------------------------------
    //등록상태 결과 표기
    public void success() {

        // All three buttons are hidden and the next button is enabled, which leaves onNext as the
        // way forward.
        btn_fingerOFF.setVisibility(View.GONE);
        btn_fingerON.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);

        btn_next.setEnabled(true);
        // Replaces the animated background with a still image, which also ends the frame animation
        // on screen.
        img_finger.setBackground(getResources().getDrawable(R.drawable.icon_fingerprint_ani10));
        txt_title1.setText("지문등록이");
        txt_title2.setText("성공적으로 완료되었습니다.");
        twinkleTitle();
    }

    /**
     * Brings back the start and skip buttons so the user can try again or skip; failureCount is
     * not changed here.
     */
    public void failure() {
        btn_fingerOFF.setVisibility(View.GONE);
        btn_fingerON.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(View.VISIBLE);

        img_finger.setBackground(getResources().getDrawable(R.drawable.icon_fingerprint_ani01));
        txt_title1.setText("지문등록에");
        txt_title2.setText("실패했습니다.");
        twinkleTitle();
    }

    /**
     * Handler for the stop button shown during a scan: it restores the screen shown before a scan,
     * then cancels the scan.
     */
    public void stop(View view) {

        btn_fingerOFF.setVisibility(View.GONE);
        btn_fingerON.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(View.VISIBLE);

        img_finger.setBackground(getResources().getDrawable(R.drawable.icon_fingerprint_ani01));
        txt_title1.setText("사용자의 지문을 사용해");
        txt_title2.setText("생체인증서를 생성합니다.");

        // The UI is reset before the scan is cancelled. The error callback ignores the cancel
        // code, so this state is not overwritten.
        stopFingerprint();
        twinkleTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running scan so the sensor session does not outlive the screen.
        stopFingerprint();
    }

    //----------------------------------------------- 지문 스캔 종료
    private void stopFingerprint() {
        // Chooses by isSamsung, the same flag startFingerprint used, so the cancel matches the
        // path that started the scan; an IllegalStateException from cancelIdentify is ignored.
        if (isSamsung) {
            try {
                if (spassFingerprint != null) {
                    spassFingerprint.cancelIdentify();
                }
            } catch (IllegalStateException isie) {

            }
        } else {
            if (cancellationSignal != null) {

                // Cancelling delivers the cancel error to onAuthenticationError; the replacement
                // signal lets a later startFingerprint scan again.
                cancellationSignal.cancel();
                cancellationSignal = new CancellationSignal();
            }
        }
    }
    //-----------------------------------------------------------------------------------------------------------------
    //TwinkleTitle
    private void twinkleTitle() {

        // Fades both titles from 30% to full opacity in 100 ms. REVERSE mode with a repeat count
        // of 3 gives four passes (up, down, up, down), after which the views return to their
        // normal alpha.
        Animation twinkle = new AlphaAnimation(0.3f, 1.0f);
        twinkle.setDuration(100);
        twinkle.setStartOffset(20);
        twinkle.setRepeatMode(Animation.REVERSE);
        twinkle.setRepeatCount(3);
        txt_title1.startAnimation(twinkle);
        txt_title2.startAnimation(twinkle);
    }
}
