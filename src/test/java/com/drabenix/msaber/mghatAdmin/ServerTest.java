/*
 * Starts the server on port 18086 before each test and stops it after. BackendTest and PushTest
 * therefore share one fixed port and one data file.
 */
package com.drabenix.msaber.mghatAdmin;

import backend.SiteServer;

import org.junit.After;
import org.junit.Before;

import java.nio.file.Paths;

/** The site server's stand-in with its data file, and a new phone, for each test. */
public abstract class ServerTest {
    SiteServer server;
    Host host;

    @Before
    public void startServer() throws Exception {
        server = new SiteServer(SiteServer.load(Paths.get("stubs/backend/site-data.json"))).start(18086);
        host = new Host(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
