/*
 * Hosts the three main tabs. initFragment puts the auth fragment into contentContainer on start,
 * and the BottomBar listener replaces the container's fragment with the auth, log or settings
 * fragment and updates the title. Back presses pass straight through when the shown fragment is
 * tagged "SUB"; otherwise a second press within two seconds is needed to leave.
 */
package com.drabenix.msaber.mghatAdmin.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.fragment.Fragment_01_auth;
import com.drabenix.msaber.mghatAdmin.fragment.Fragment_02_log;
import com.drabenix.msaber.mghatAdmin.fragment.Fragment_03_set;

import java.util.Objects;

public class Activity_main_01_menu extends FragmentActivity {
    private final long FINISH_INTERVAL_TIME = 2000; //2초 이내의 동작을 비교
    private long backPressedTime = 0;               //백버튼 누른 시간 비교용
    TextView txt_title;
    Button btn_back;

    Fragment_01_auth fragmentAuth = new Fragment_01_auth();
    Fragment_02_log fragmentLog = new Fragment_02_log();
    Fragment_03_set fragmentSet = new Fragment_03_set();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_01_navigation);

        //[바인딩] 텍스트
        txt_title = findViewById(R.id.txt_title);
        btn_back = findViewById(R.id.btn_back);

        //[프래그먼트] 초기화
        initFragment();

        //[네비게이션] 탭 설정
        BottomBar bottomBar = findViewById(R.id.bottomBar);
        // Tags AUTH, LOG and SET are set here; none is "SUB", so back on these tabs always needs
        // the double press.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (tabId == R.id.tab_fingerprint) {          //[인증]
                    transaction.replace(R.id.contentContainer, fragmentAuth, "AUTH").commit();
                    txt_title.setText("인증");
                }
                else if (tabId == R.id.tab_verified_user) {     //[로그]
                    transaction.replace(R.id.contentContainer, fragmentLog, "LOG").commit();
                    txt_title.setText("로그");
                } else if (tabId == R.id.tab_set) {              //[기타 설정]
                    transaction.replace(R.id.contentContainer, fragmentSet, "SET").commit();
                    txt_title.setText("설정");
                }
            }
        });
    }

    public void initFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added without a tag, so until a tab is selected the shown fragment's tag is null and
        // back uses the double-press path.
        transaction.add(R.id.contentContainer, fragmentAuth);
        transaction.commit();
        txt_title.setText("AUTH");
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;

        // requireNonNull throws if the container holds no fragment.
        if (Objects.equals(Objects.requireNonNull(getSupportFragmentManager().findFragmentById(R.id.contentContainer)).getTag(), "SUB")) {
            super.onBackPressed();
        } else {
            // Example: a first press at 10000 ms stores the time and shows the toast. A second
            // press at 11500 gives a gap of 1500, which is within 0 to 2000, so the activity
            // closes. A press at 12500 instead gives 2500, so the toast shows again with a new
            // stored time.
            if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime)
                super.onBackPressed();
            else {
                backPressedTime = tempTime;
                Toast.makeText(getApplicationContext(), "뒤로 버튼을 한번더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Bound to the layout's back button; it calls the framework back handling directly and skips
     * the double-press check.
     */
    public void onBack(View view){
        super.onBackPressed();
    }
}
