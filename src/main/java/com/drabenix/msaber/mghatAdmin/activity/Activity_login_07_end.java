/*
 * Shows the final login screen. The title switches to the biometric wording when the last saved
 * site-user record has pref_isFinger set, and the subtitle shows the site from the intent. The
 * layout's button calls onNext, which opens the main menu.
 */
package com.drabenix.msaber.mghatAdmin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserData;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.R;

public class Activity_login_07_end extends AppCompatActivity {

    TextView txt_title, txt_subtitle;
    String site, code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_07_end);

        //[바인딩] 텍스트
        txt_title = findViewById(R.id.txt_title);
        txt_subtitle = findViewById(R.id.txt_subtitle);

        //[수신] START액티비티
        code = getIntent().getStringExtra("code");
        site = getIntent().getStringExtra("site");

        //프리퍼런스 불러오기
        Boolean pref_isFinger = false;
        SiteUserData record = SiteUserDataManager.getInstance().lastItem();  //마지막 항목
        if(record != null) pref_isFinger = record.pref_isFinger;

        //지문 사용자라면
        if (pref_isFinger) txt_title.setText("생체인증서");

        //텍스트 보여주기
        txt_subtitle.setText("[" + site + "] 로그인 시");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * finish() removes this screen, so back from the menu does not return to it.
     */
    public void onNext(View view){
        Intent intent = new Intent(this, Activity_main_01_menu.class);
        startActivity(intent);
        finish();
    }
}
