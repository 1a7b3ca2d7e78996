/*
 * Shows the second agreement text, loaded from the agree2.txt asset into a scrolling TextView, and
 * plays a slide-out animation when leaving.
 */
package com.drabenix.msaber.mghatAdmin.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drabenix.msaber.mghatAdmin.R;

import java.io.IOException;
import java.io.InputStream;

public class Activity_login_01_intro_02_agree extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_01_agree02);

        TextView tv = findViewById(R.id.desc);
        String str = ReadTextAssets();

        // At most 40 lines are visible; ScrollingMovementMethod lets the rest scroll inside the
        // view.
        tv.setMaxLines(40);
        tv.setVerticalScrollBarEnabled(true);
        tv.setMovementMethod(new ScrollingMovementMethod());

        tv.setText(str);
    }

    /**
     * Behaves the same as onBackPressed: the same transition, then finish.
     */
    public void onBack(View v)
    {
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        finish();
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        finish();
    }

    /**
     * Reads the whole asset in one read whose size comes from available(), and decodes it with the
     * platform default charset. An IOException is rethrown unchecked, so a missing asset fails
     * onCreate.
     */
    public String ReadTextAssets() {
        String str = "";

        try {
            InputStream is = getAssets().open("agree2.txt");
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            str = new String(buffer);

        } catch(IOException e) {
            throw new RuntimeException(e);
        }

        return str;
    }
}
