/*
 * Collects a six-digit PIN on a dialog that cannot be cancelled and compares it with the PIN
 * stored for the request's vid. It reports the result through RegAuth before ending the task and
 * the process. onCreate accepts only extras with an "otp" string; init shows the dialog, reads the
 * request fields and the stored PIN, and starts a countdown Handler. Keypad taps fill int_pin and
 * tick the matching checkboxes until six digits trigger pinCheck, and a wrong PIN clears the
 * entries and waits again. The countdown running out, the close button or leaving the app ends the
 * request.
 */
package com.drabenix.msaber.mghatAdmin.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserData;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.connect.NotificationManagerConnection;
import com.drabenix.msaber.mghatAdmin.query.RegAuth;

import java.util.Objects;

public class Activity_dialog_03_pin extends AppCompatActivity {

    Context context = this;

    private Dialog dialog;

    boolean onDialog;

    int pinCount = 0;
    /**
     * Entered digits in order, with -1 marking an empty slot. pinCount is the next slot to fill
     * and stays within 0..6.
     */
    int[] int_pin = {-1, -1, -1, -1, -1, -1};

    RegAuth regAuth = new RegAuth();

    Bundle data;

    int idx;
    String vid;
    int user;
    String code;
    String site;

    TextView txt_title1;
    TextView txt_site;
    private ProgressBar progressBar;

    /**
     * Stays null when no SiteUserData exists for vid. Objects.equals then never matches, so every
     * entry is rejected until the countdown ends.
     */
    String pin_pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().getExtras() == null) {
            Toast.makeText(getApplicationContext(), "인증정보 없음", Toast.LENGTH_SHORT).show();
            finishAndRemoveTask();
            systemExit();
        } else {
            if(getIntent().getExtras().getString("otp") != null) {
                init();
            } else {
                Toast.makeText(getApplicationContext(), "인증정보 없음", Toast.LENGTH_SHORT).show();
                finishAndRemoveTask();
                systemExit();
            }
        }
    }

    void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the fingerprint screen, FLAG_SHOW_WHEN_LOCKED is always set here, and the flags
        // are combined with a bitwise or.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_dialog_03_pin);
        dialog.setCancelable(false);
        dialog.show();

        onDialog = true;

        txt_title1 = dialog.findViewById(R.id.txt_title1);
        txt_site = dialog.findViewById(R.id.txt_site);
        progressBar = dialog.findViewById(R.id.progressBar);

        twinkleTitle();

        data = getIntent().getExtras();
        idx = data.getInt("idx");
        vid = data.getString("vid");
        user = data.getInt("user");
        code = data.getString("code");
        site = data.getString("site");

        if(vid == null || vid.isEmpty()) {
            txt_site.setText(site);
        } else {
            txt_site.setText(site + " (" + vid + ")");
        }

        //DB
        SiteUserData siteUserData = SiteUserDataManager.getInstance().getItemWith(vid);
        if(siteUserData != null) {
            pin_pref = siteUserData.pref_pin;
        }

        // Starts the countdown as soon as the dialog is ready. There is no onPause or onResume
        // here, so it keeps running while the screen is paused.
        handler.sendEmptyMessage(0);

    }

    /**
     * Each tick adds 1 and reschedules after 50 ms. The 200th tick, about 9.95 s in, shows 200;
     * the 201st, at about 10 s, wraps to 0 and calls failure.
     */
    Handler handler = new Handler() {
        int count = 0;
        @Override
        public void handleMessage(@NonNull Message msg) {
            count = count < 200 ? count + 1 : 0;

            if(count == 0) {
                handler.removeMessages(0);
                failure();
            } else {
                progressBar.setProgress(count);
                handler.sendEmptyMessageDelayed(0, 50);
            }
        }
    };

    /**
     * success and stop clear pending ticks first, so a later tick cannot also call failure.
     * failure is reached from the timeout, whose handler has already removed them. The third
     * setData argument is 1, 2 or 3 as on the fingerprint screen.
     */
    void success() {
        handler.removeMessages(0);
        regAuth.setData(idx, user, 1, 2, context);

        Toast.makeText(context, "인증 성공", Toast.LENGTH_SHORT).show();
        if(onDialog) dialog.dismiss();
        finishAndRemoveTask();
        systemExit();
    }

    void stop() {
        handler.removeMessages(0);
        regAuth.setData(idx, user, 2, 2, context);

        Toast.makeText(context, "인증 취소", Toast.LENGTH_SHORT).show();
        if(onDialog) dialog.dismiss();
        finishAndRemoveTask();
        systemExit();
    }

    void failure() {
        regAuth.setData(idx, user, 3, 2, context);

        Toast.makeText(context, "인증 실패", Toast.LENGTH_SHORT).show();
        if(onDialog) dialog.dismiss();
        finishAndRemoveTask();
        systemExit();
    }

    /**
     * The tapped view is looked up again in the dialog to read its label. "-" acts as backspace
     * and any other label is parsed as a digit. Example: with two digits entered, "-" drops
     * pinCount to 1, sets int_pin[1] to -1 and unchecks chk_pin1.
     */
    public void onClickPin(View view) {

        int id = view.getId();
        Button b = dialog.findViewById(id);
        String pin = b.getText().toString();

        if(pin.equals("-")) {
            if (pinCount > 0) {
                pinCount--;
                int_pin[pinCount] = -1;

                // Checkboxes are found by resource name, chk_pin0 through chk_pin5, matching the
                // slot index.
                int check = getResources().getIdentifier("chk_pin" + pinCount, "id", getPackageName());
                CheckBox c = dialog.findViewById(check);
                c.setChecked(false);
            }
        } else {
            // Taps beyond six digits are ignored, but pinCheck runs as soon as the sixth digit
            // lands.
            if(pinCount < 6) {
                int check = getResources().getIdentifier("chk_pin" + pinCount, "id", getPackageName());
                CheckBox c = dialog.findViewById(check);
                c.setChecked(true);

                int_pin[pinCount] = Integer.parseInt(pin);
                pinCount++;
            }
        }

        if(pinCount == 6) {
            pinCheck();
        } else {
            // Any tap short of six digits restores the prompt, replacing an earlier wrong-PIN
            // message.
            txt_title1.setText("PIN 번호를 입력하세요.");
        }
    }

    void pinCheck() {
        // Joins the digits without separators; for example 1,0,2,9,3,4 gives "102934", which is
        // compared with pin_pref as a string.
        String pin = "" + int_pin[0] + int_pin[1] + int_pin[2] + int_pin[3] + int_pin[4] + int_pin[5];

        if(Objects.equals(pin, pin_pref)) {
            success();
        } else {
            // A wrong PIN has no attempt limit. The prompt blinks, all six slots and boxes are
            // cleared and pinCount returns to 0, so only the countdown bounds the retries.
            txt_title1.setText("PIN 번호가 틀렸습니다.");
            twinkleTitle();

            for(int i = 0; i < 6; i++) {
                int check = getResources().getIdentifier("chk_pin" + i, "id", getPackageName());
                CheckBox c = dialog.findViewById(check);
                c.setChecked(false);
                int_pin[i] = -1;
            }

            pinCount = 0;
        }
    }

    public void onClose(View view) {
        stop();
    }

    @Override //검색, 홈, 메뉴버튼 눌렀을 때
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving through Home or a similar key reports a cancel and exits.
        stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        if(onDialog) dialog.dismiss();
    }

    private void twinkleTitle() {
        Animation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(100);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(3);

        txt_title1.startAnimation(anim);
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
