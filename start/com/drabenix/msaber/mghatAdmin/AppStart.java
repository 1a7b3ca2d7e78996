package com.drabenix.msaber.mghatAdmin;

import android.content.Intent;

import com.drabenix.msaber.mghatAdmin.activity.Activity_intro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: opens the launcher activity as Android would, in Robolectric, prints each screen
 * shown and saves it as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() {
        Host host = new Host(new File("target/screens"));
        host.launch(Activity_intro.class, new Intent(Intent.ACTION_MAIN));
        for (int i = 1; i <= 4; i++) {
            host.run(500);
            host.save("after_" + i * 500 + "ms");
        }
        System.out.println("screens shown: " + host.shown);
    }
}
