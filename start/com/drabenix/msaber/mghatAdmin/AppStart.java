/*
 * Runs the app end to end under Robolectric. It starts the local site server from its data file
 * and opens the intro activity with a MAIN intent. It then lets the host work for two seconds,
 * saves the last screen, prints the names of the screens shown and stops the server.
 */
package com.drabenix.msaber.mghatAdmin;

import android.content.Intent;

import com.drabenix.msaber.mghatAdmin.activity.Activity_intro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.SiteServer;

import java.io.File;
import java.nio.file.Paths;

/**
 * The start: opens the launcher activity as Android would, in Robolectric, prints each screen
 * shown and saves it as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        SiteServer server = new SiteServer(SiteServer.load(Paths.get("stubs/backend/site-data.json"))).start(18086);
        Host host = new Host(new File("target/screens"));
        host.launch(Activity_intro.class, new Intent(Intent.ACTION_MAIN));
        // 2000 ms at 50 ms a step is 40 rounds of idling the looper and doing the host's work.
        host.run(2000);
        host.save("end");
        System.out.println("screens shown: " + host.shown);
        server.stop();
    }
}
