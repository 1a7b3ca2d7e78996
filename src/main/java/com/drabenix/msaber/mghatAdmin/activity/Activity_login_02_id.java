/*
 * Collects a code and an ID, pairs them with the device phone number and checks them through
 * UserValidation before PIN setup starts. Both EditTexts share one TextWatcher that re-checks the
 * Next button and clears the error text on every edit. onNext reads the phone number first and
 * stops with a permission dialog if there is none. On success it registers a SiteUserData carrying
 * the code in SiteUserDataManager and passes the validation results on to Activity_login_03_pin.
 * The type extra read in onCreate decides whether back navigation is the normal one ("2") or leads
 * to the intro screen and a double-press exit.
 */
package com.drabenix.msaber.mghatAdmin.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserData;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.query.DeviceInfo;
import com.drabenix.msaber.mghatAdmin.query.RegAuth;
import com.drabenix.msaber.mghatAdmin.query.UserValidation;

import java.util.Objects;

public class Activity_login_02_id extends AppCompatActivity {
    private EditText edt_cd, edt_id;
    TextView txt_title1,txt_title2, txt_error;
    /**
     * Navigation mode from the launching intent; null when absent, which Objects.equals treats as
     * "not 2".
     */
    String type;

    //뒤로가기 버튼 클릭 이벤트
    private final long FINISH_INTERVAL_TIME = 2000;
    /**
     * Starting at 0 makes the first back press always fall outside the interval, so it only shows
     * the toast.
     */
    private long   backPressedTime = 0;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_02_id);

        edt_cd = findViewById(R.id.edt_cd);
        edt_id = findViewById(R.id.edt_id);
        edt_cd.addTextChangedListener(textWatcher);
        edt_id.addTextChangedListener(textWatcher);

        txt_title1 = findViewById(R.id.txt_title1);
        txt_title2 = findViewById(R.id.txt_title2);
        txt_error = findViewById(R.id.txt_error);

        type = getIntent().getStringExtra("type");

        // The prefill fires the TextWatcher, which already re-checks the button and clears the
        // error.
        edt_cd.setText("mghat");

        twinkleTitle();
        // Sets the Next button's starting state after both fields hold their initial text.
        checkFieldsForEmptyValues();
    }

    //비어있는 경우 비활성화
    private void checkFieldsForEmptyValues(){
        Button btn_next = findViewById(R.id.btn_next);

        String input_cd = edt_cd.getText().toString();
        String input_id = edt_id.getText().toString();

        // Each field needs at least five characters, so the five-character prefilled code passes
        // and only the ID decides at start. The lengths count untrimmed text, while onNext trims
        // before use.
        if (input_cd.length() > 4 && input_id.length() > 4) {
            btn_next.setEnabled(true);
        } else {
            btn_next.setEnabled(false);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkFieldsForEmptyValues();

            // Any edit removes a failure message left by the last onNext, so the message always
            // refers to the current input.
            txt_error.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    //이동
    public void onNext(View view){
        String code = edt_cd.getText().toString().trim();
        String id = edt_id.getText().toString().trim();

        //전화번호 읽는다
        DeviceInfo deviceInfo = DeviceInfo.getPhoneInfoData(context);
        // Without a phone number there is nothing to validate with, so the method returns after
        // the dialog and no request is built.
        if (deviceInfo == null || deviceInfo.phoneNumber.isEmpty()){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("권한 확인");

            builder.setMessage("핸드폰의 정보를 가져오기 위해서는 [전화 액세스 권한]을 허락해야 합니다. [설정/애플리케이션 정보/샘플앱 생체인증/권한/전화 액세스 권한]을 허용하여 주십시오.");
            builder.setPositiveButton("권한 확인",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermission();
                        }
                    });

            // Not cancelable, so the only way out is the button that calls requestPermission.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();

            return;
        }
        String phone = deviceInfo.phoneNumber;

        //유저 비교
        ContentValues args = new ContentValues();
        args.put("code", code);
        args.put("id", id);
        // The device phone number is sent under the "password" key and is later forwarded as
        // "pswd".
        args.put("password", phone);

        UserValidation data = UserValidation.getData(args);

        if(data.isUser) {
            SiteUserData u = new SiteUserData();
            u.code = code;
            // The entry holds only the code here; Activity_login_04_pin_re later sets its PIN
            // fields through lastItem.
            SiteUserDataManager.getInstance().add(u);

            Intent intent = new Intent(this, Activity_login_03_pin.class);
            intent.putExtra("indx", data.idx);
            intent.putExtra("user", data.usr);
            intent.putExtra("code", code);
            intent.putExtra("site", data.site);
            intent.putExtra("usid", id);
            intent.putExtra("pswd", phone);

            // "1" travels through Activity_login_03_pin to Activity_login_04_pin_re, where only
            // "3" changes behaviour.
            intent.putExtra("type", "1");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            // Finishing drops this screen from the back stack; the PIN screen's back action starts
            // a new instance instead.
            finish();
        }else{

            //오류 메시지 표시한다.
            txt_error.setText(data.message);
            // On failure the screen stays open with the message shown, and data.usr is handed to
            // RegAuth.setData together with the fixed arguments.
            new RegAuth().setData(0, data.usr, 3, 1, context);

        }
    }

    //뒤로
    public void onBack(View view){

        // With type "2" both the on-screen back and the system back key do a plain back; any other
        // type leads to the intro screen.
        if(Objects.equals(type, "2")){
            super.onBackPressed();
        }else{
            startActivity(new Intent(this, Activity_login_01_intro.class));
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            finish();
        }
    }

    @Override public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;

        if(Objects.equals(type, "2")){
            super.onBackPressed();
        }else{
            // Example: a press at 10,000 ms stores that time and shows the toast; a press at
            // 11,500 ms gives 1,500 ≤ 2,000 and exits. A negative interval, from a clock that
            // moved back, also counts as a first press.
            if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
                super.onBackPressed();
            } else {
                backPressedTime = tempTime;
                Toast.makeText(context, "뒤로 버튼을 한번더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void requestPermission(){
        // Request code 1 is not handled in this class, so after granting the user has to press
        // Next again.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.USE_FINGERPRINT, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW}, 1);
    }

    public boolean checkPermissionReadPhoneState() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    //Title 반짝 임 추가
    private void twinkleTitle(){
        // Alpha goes from 0.3 to 1.0 in 100 ms, then reverses three times, four passes in all. The
        // one Animation object drives both titles, so they blink in step.
        Animation mAnimation = new AlphaAnimation(0.3f, 1.0f);
        mAnimation.setDuration(100);
        mAnimation.setStartOffset(20);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setRepeatCount(3);

        txt_title1.startAnimation(mAnimation);
        txt_title2.startAnimation(mAnimation);
    }
}
