/*
 * Checks a six-digit PIN for a site. onClickPin fills int_pin slot by slot from the keypad and
 * ticks checkboxes chk_pin0 to chk_pin5, while the "-" key removes the last digit. onNext joins
 * the digits and compares them with pref_pin of the record found by the intent's code. A match
 * opens Activity_login_03_pin with type "3"; anything else shows an error. The three title lines
 * blink briefly on start.
 */
package com.drabenix.msaber.mghatAdmin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.R;

import java.util.Objects;

public class Activity_main_02_pin extends AppCompatActivity {
    String site, code;
    /**
     * Count of digits entered, 0 to 6; it is also the index of the next free slot in int_pin and
     * of the next checkbox to tick.
     */
    int cnt = 0;
    /**
     * -1 marks an empty slot; a filled slot holds one digit.
     */
    int[] int_pin = { -1, -1, -1, -1, -1, -1 };
    Button btn_next;
    TextView txt_title1, txt_title2, txt_title3, txt_error;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_02_pin);

        //[바인딩]
        btn_next = findViewById(R.id.btn_next);
        txt_title1 = findViewById(R.id.txt_title1);
        txt_title2 = findViewById(R.id.txt_title2);
        txt_title3 = findViewById(R.id.txt_title3);
        txt_error = findViewById(R.id.txt_error);

        //START액티비티 전달값
        code = Objects.requireNonNull(getIntent()).getStringExtra("code");
        site = getIntent().getStringExtra("site");
        txt_title1.setText(site);

        //애니메이션
        twinkleTitle();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onNext(View view){
        //핀 번호 추출
        String pinNumber = "" + int_pin[0] + int_pin[1] + int_pin[2] + int_pin[3] + int_pin[4] + int_pin[5];

        //핀 번호 비교
        String storedPin = SiteUserDataManager.getInstance().getItemWithCode(code).pref_pin;
        // Objects.equals returns false rather than throwing when storedPin is null.
        if (Objects.equals(pinNumber, storedPin)) {
            Intent intent = new Intent(this, Activity_login_03_pin.class);
            intent.putExtra("code", code);
            intent.putExtra("site", site);
            intent.putExtra("type", "3");
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } else {
            txt_error.setText("PIN 번호가 올바르지 않습니다.");
        }
    }

    public void onBack(View view){
        super.onBackPressed();
    }

    public void onClickPin(View view){
        //XML에서 클릭된 UI 찾아오기
        Button btn_pin = findViewById(view.getId());

        //클릭한 텍스트 값 가져오기
        String pin = btn_pin.getText().toString();
        if(pin.equals("-")) {
            if(cnt > 0){
             this.cnt--;
             // Decrement first so cnt points at the last filled slot; with 3 digits entered this
             // clears slot 2 and unticks chk_pin2.
             int_pin[cnt] = -1;

             String checkbox_name = "chk_pin" + cnt;
             int resID = getResources().getIdentifier(checkbox_name, "id", this.getPackageName());
             CheckBox checkBox = findViewById(resID);
             checkBox.setChecked(false);
            }
        }
        else if(cnt < 6){
            String checkbox_name = "chk_pin" + cnt;
            int resID = getResources().getIdentifier(checkbox_name, "id", this.getPackageName());
            CheckBox checkBox = findViewById(resID);
            checkBox.setChecked(true);

            //핀 번호 임시 저장
            int_pin[ cnt ] = Integer.parseInt(pin);
            this.cnt++;
        }

        //다음 버튼 활성화
        if(cnt == 6) btn_next.setEnabled(true);
        else {
            txt_error.setText("");
            btn_next.setEnabled(false);
        }

    }

    private void twinkleTitle() {
        Animation anim = new AlphaAnimation(0.3f, 1.0f);

        anim.setDuration(100);              //애니메이션 시간 (밀리초)
        anim.setStartOffset(20);                    //애니메이션 시작 지연 시간 (밀리초)
        anim.setRepeatMode(Animation.REVERSE);      //반복 시 역방향 재생
        // Three repeats with REVERSE give four 100 ms passes: fade in, out, in, out.
        anim.setRepeatCount(3);                     //반복 횟수

        // One Animation object drives all three title views.
        txt_title1.startAnimation(anim);
        txt_title2.startAnimation(anim);
        txt_title3.startAnimation(anim);
    }



}
