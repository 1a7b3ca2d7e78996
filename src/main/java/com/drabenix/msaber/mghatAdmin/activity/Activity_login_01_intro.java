/*
 * Runs the terms step of login: ticking chk_terms enables the next button, and two links open the
 * agreement texts. On creation it starts the overlay-permission prompt from PermissionManager.
 * Each way out of that prompt (a settings intent, no intent, or cancel) leads to checkWhiteList,
 * and every outcome there enables btn_next. onNext then moves on to the ID step.
 */
package com.drabenix.msaber.mghatAdmin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.common.DialogResultInterface;
import com.drabenix.msaber.mghatAdmin.common.Permission.PermissionManager;

public class Activity_login_01_intro extends AppCompatActivity {
    CheckBox chk_terms;
    Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_01_intro);

        chk_terms = findViewById(R.id.chk_terms);
        btn_next = findViewById(R.id.btn_next);

        // Mirrors the box state onto btn_next; checkWhiteList also enables the button without
        // looking at the box.
        chk_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(((CheckBox) view).isChecked()) {
                    btn_next.setEnabled(true);
                } else {
                    btn_next.setEnabled(false);
                }
            }
        });

        PermissionManager.overlayPermission(
                Activity_login_01_intro.this,
                new DialogResultInterface.OnClickListenerWithIntent() {
                    @Override
                    public void onClick(DialogInterface dialog, Intent permissionIntent) {
                        // A non-null intent is a settings screen to open; its return, with request
                        // code 101, lands in onActivityResult, which resumes the flow through
                        // checkWhiteList.
                        if(permissionIntent != null) {
                            startActivityForResult(permissionIntent, 101);
                        } else {
                            checkWhiteList();
                        }
                    }
                },
                new DialogResultInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        checkWhiteList();
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("App", "OnActivity Result.");

        // Only code 101 is recognised, and it only logs whether overlay drawing is now allowed;
        // every request code falls through to checkWhiteList.
        switch (requestCode) {
            case 101:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionManager.canDrawOverlays(this)) {
                        Log.v("mSaber", "Permission - Overlay Draw is granted...");
                    } else {
                        Log.v("mSaber", "Permission - Overlay Draw is not granted...");
                    }
                }
                break;
        }

        checkWhiteList();
    }

    /**
     * Every outcome enables btn_next: already whitelisted, confirmed, or a cancelled registration
     * dialog.
     */
    private void checkWhiteList()
    {
        if (!PermissionManager.isWhiteListing(this)) {
            PermissionManager.regDeviceToWhiteList(
                    this,
                    new DialogResultInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            btn_next.setEnabled(true);
                        }
                    },
                    new DialogResultInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            btn_next.setEnabled(true);
                        }
                    }
            );
        } else {
            btn_next.setEnabled(true);
        }
    }

    /**
     * Passes type "1" to the ID step and finishes, so back does not return here.
     */
    public void onNext(View v) {
        Intent i = new Intent(this, Activity_login_02_id.class);
        i.putExtra("type", "1");
        startActivity(i);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        finish();
    }
    /**
     * The agreement pages open without finishing this screen, so their back action returns here.
     */
    public void onAgree1(View v)
    {
        Intent i = new Intent(this, Activity_login_01_intro_01_agree.class);
        startActivity(i);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }
    public void onAgree2(View v)
    {
        Intent i = new Intent(this, Activity_login_01_intro_02_agree.class);
        startActivity(i);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }
}
