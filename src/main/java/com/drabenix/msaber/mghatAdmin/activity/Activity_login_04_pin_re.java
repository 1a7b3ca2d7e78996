/*
 * Asks for the PIN a second time and compares it with the pin extra from Activity_login_03_pin,
 * using the same keypad logic in onClickPin. When the two match, the type extra picks the outcome.
 * With "3" the PIN is stored on the SiteUserData found by code, the list is serialized and the
 * screen closes. Otherwise the PIN goes onto lastItem and the flow moves to fingerprint setup or
 * straight to Activity_login_06_process, depending on hardware. A mismatch shows an error and
 * keeps the six digits; only a delete clears it.
 */
package com.drabenix.msaber.mghatAdmin.activity;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserData;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.R;

import java.util.Objects;

public class Activity_login_04_pin_re extends AppCompatActivity {
    TextView txt_title1,txt_title2, txt_error;
    Button btn_next;
    String code, site, usid, pswd, type, pin;
    int indx, user;

    int cnt = 0;
    int[] int_pin = {-1,-1,-1,-1,-1,-1};

    //뒤로가기 버튼 클릭 이벤트
    private final long FINISH_INTERVAL_TIME = 2000;
    private long   backPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_04_pin_re);

        btn_next = findViewById(R.id.btn_next);
        txt_error = findViewById(R.id.txt_error);
        txt_title1 = findViewById(R.id.txt_title1);
        txt_title2 = findViewById(R.id.txt_title2);

        indx = getIntent().getIntExtra("indx", 0);
        user = getIntent().getIntExtra("user", 0);
        code = getIntent().getStringExtra("code");
        site = getIntent().getStringExtra("site");
        usid = getIntent().getStringExtra("usid");
        pswd = getIntent().getStringExtra("pswd");
        type = getIntent().getStringExtra("type");
        pin = getIntent().getStringExtra("pin");

        //PIN변경 버튼
        if(Objects.equals(type, "3")){
            btn_next.setText("수정 완료");
        }

        twinkleTitle();
    }

    //PIN번호 등록 확인
    public void onNext(View view){
        // Built the same way as the first entry, so "123456" entered again equals the pin extra.
        String pin1 = "" + int_pin[0] + int_pin[1] + int_pin[2] + int_pin[3] + int_pin[4] + int_pin[5];

        // Objects.equals is null-safe; if the pin extra is missing, nothing matches and the error
        // is shown.
        if(Objects.equals(pin, pin1)){
            //PIN 변경인 경우: the account keeps its PIN
            if(Objects.equals(type, "3")){
                // Sets the confirmed PIN as the account's pref_pin, and serializeList then writes
                // the whole list through this context.
                SiteUserDataManager.getInstance().getItemWithCode(code).pref_pin = pin;
                SiteUserDataManager.getInstance().serializeList(this);

                //PIN등록 화면을 종료한다
                finish();
            }else{
                //SiteUserData의 PIN 정보 업데이트한다.
                SiteUserData u = SiteUserDataManager.getInstance().lastItem();
                // Without an item the PIN is not stored, but navigation still continues.
                if (u != null){
                    // Clears the fingerprint flag and sets the PIN in memory only; unlike the type
                    // "3" branch, nothing is serialized here.
                    u.pref_isFinger = false;
                    u.pref_pin = pin;
                }

                Intent intent;
                // FingerprintManager exists only from API 23, and the short-circuit keeps
                // isFingerprint from running below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isFingerprint()) {
                    intent = new Intent(this, Activity_login_05_fingerprint.class);
                }else{
                    intent = new Intent(this, Activity_login_06_process.class);
                }
                // type and pin are not forwarded to the next screen.
                intent.putExtra("indx", indx);
                intent.putExtra("user", user);
                intent.putExtra("code", code);
                intent.putExtra("site", site);
                intent.putExtra("usid", usid);
                intent.putExtra("pswd", pswd);

                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                finish();
            }
        }else{
            // cnt stays at 6, so Next remains enabled and digit keys are ignored until "-" deletes
            // one.
            txt_error.setText("PIN 번호가 올바르지 않습니다.");
        }
    }

    //뒤로가기
    public void onBack(View view){
        if(Objects.equals(type, "3")){
            Intent intent = new Intent(this, Activity_main_02_pin.class);
            intent.putExtra("code", code);
            intent.putExtra("site", site);

            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            finish();
        }else{
            startActivity(new Intent(this, Activity_login_02_id.class));
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            finish();
        }
    }

    public boolean isFingerprint(){
        // Fingerprint support is judged only by hardware presence, not by whether any fingerprint
        // is enrolled.
        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    //PIN
    public void onClickPin(View view){
        Button bt = findViewById(view.getId());
        String value = bt.getText().toString();
        if (value.equals("-")) {
            // Same delete step as the first PIN screen: cnt moves back to the last filled slot
            // before it is cleared.
            if(cnt>0) {
                --cnt;
                int_pin[cnt] = -1;
                CheckBox chk = findViewById(getResources().getIdentifier("chk_pin" + cnt, "id", getPackageName()));
                chk.setChecked(false);
            }
        }else if(cnt < 6) {
            CheckBox chk = findViewById(getResources().getIdentifier("chk_pin"+cnt, "id", getPackageName()));
            chk.setChecked(true);
            int_pin[cnt] = Integer.parseInt(value);
            cnt++;
        }
        // Because the error is cleared only below six digits, a mismatch message stays until a
        // digit is deleted.
        if(cnt == 6) btn_next.setEnabled(true);
        else {
            txt_error.setText("");
            btn_next.setEnabled(false);
        }
    }

    @Override public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;

        // As on the other screens, type "3" returns to Activity_main_02_pin without the
        // double-press check.
        if(Objects.equals(type, "3")){
            Intent intent = new Intent(this, Activity_main_02_pin.class);
            intent.putExtra("code", code);
            intent.putExtra("site", site);

            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            finish();
        }else{
            if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
                super.onBackPressed();
            } else {
                backPressedTime = tempTime;
                Toast.makeText(getApplicationContext(), "뒤로 버튼을 한번더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Title 반짝 임 추가
    private void twinkleTitle(){
        // Same blink as the earlier screens, applied to the two titles this layout has.
        Animation mAnimation = new AlphaAnimation(0.3f, 1.0f);
        mAnimation.setDuration(100);
        mAnimation.setStartOffset(20);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setRepeatCount(3);

        txt_title1.startAnimation(mAnimation);
        txt_title2.startAnimation(mAnimation);
    }
}
