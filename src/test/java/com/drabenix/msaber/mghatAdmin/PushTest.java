package com.drabenix.msaber.mghatAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.drabenix.msaber.mghatAdmin.activity.Activity_dialog_01_location;
import com.drabenix.msaber.mghatAdmin.activity.Activity_intro;
import com.drabenix.msaber.mghatAdmin.service.MQTTMessagingService;
import com.drabenix.msaber.mghatAdmin.service.MyFirebaseMessagingService;

import backend.SiteServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A sign-in request for the registered account, delivered by push or by the MQTT broker. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {
    @Before
    public void registerAnAccount() {
        BackendTest.register(host, null);
    }

    /**
     * These values match the push extras and the MQTT payload, so the auth screen's intent can be
     * compared with them.
     */
    void addRequest() {
        SiteServer.Entry request = new SiteServer.Entry();
        request.idx = 800;
        request.account = 11;
        request.code = "mghat";
        request.otp = "48213";
        request.authType = 3;
        request.locationType = 1;
        server.data.requests.add(request);
    }

    void assertAuthScreenOpens() {
        // Polls in 50 ms steps up to 100 times, 5 seconds in all, because delivery does not happen
        // at a fixed time.
        for (int i = 0; i < 100 && !(host.top() instanceof Activity_dialog_01_location); i++) host.run(50);
        Activity_dialog_01_location auth = (Activity_dialog_01_location) host.top();
        assertEquals(800, auth.getIntent().getIntExtra("idx", 0));
        assertEquals("48213", auth.getIntent().getStringExtra("otp"));
        assertEquals("admin01", auth.getIntent().getStringExtra("vid"));
        // The sign-in alert is expected under notification id 0.
        Notification posted = shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("로그인이 감지되었습니다. ", shadowOf(posted).getContentText().toString());
    }

    @Test
    public void pushOpensTheAuthRequestThroughTheSplash() {
        addRequest();
        // Every extra is a string, as in a push data map, and distance is empty.
        Intent push = new Intent(host.app, MyFirebaseMessagingService.class);
        for (String[] pair : new String[][]{{"idx", "800"}, {"locationtype", "1"}, {"authtype", "3"}, {"otp", "48213"},
                {"code", "mghat"}, {"distance", ""}, {"vid", "admin01"}}) {
            push.putExtra(pair[0], pair[1]);
        }
        host.app.startService(push);
        host.run(1500);
        // The splash must have been shown again after the main menu, so the push reaches the auth
        // screen by way of the splash.
        assertTrue(host.shown.lastIndexOf("Activity_intro") > host.shown.indexOf("Activity_main_01_menu"));
        assertAuthScreenOpens();
    }

    @Test
    public void mqttMessageOnTheUuidTopicOpensTheAuthRequest() throws Exception {
        // a new process after registering: the service now subscribes to the uuid topic
        host.services.remove(MQTTMessagingService.class);
        // With the old instance removed, this launch starts a new service instance.
        host.launch(Activity_intro.class, new Intent(Intent.ACTION_MAIN));
        host.step();
        MQTTMessagingService service = (MQTTMessagingService) host.services.get(MQTTMessagingService.class);
        // Waits up to 5 s for the connection, then 500 ms more for the subscription to settle
        // before publishing.
        for (int i = 0; i < 100 && !service.mqttClient.isConnected(); i++) host.run(50);
        host.run(500);
        addRequest();
        publish();
        assertAuthScreenOpens();

        // the broker drops the app's connection (another client takes its id); Paho reconnects
        MqttClient taker = new MqttClient("tcp://127.0.0.1:1883", host.androidId, new MemoryPersistence());
        taker.connect();
        taker.disconnect();
        // First waits up to 5 s for the drop to be seen, then up to 10 s for the client to connect
        // again.
        for (int i = 0; i < 100 && service.mqttClient.isConnected(); i++) host.run(50);
        for (int i = 0; i < 200 && !service.mqttClient.isConnected(); i++) host.run(50);
        host.run(500);
        // Clearing the record means the list afterwards holds only what the second message opened,
        // which must be exactly one auth screen.
        host.shown.clear();
        publish();
        for (int i = 0; i < 100 && host.shown.isEmpty(); i++) host.run(50);
        assertEquals(Arrays.asList("Activity_dialog_01_location"), host.shown);
    }

    void publish() throws Exception {
        // A generated client id means publishing never takes over the app's connection. The topic
        // is the android ID the app listens on.
        MqttClient broker = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        broker.connect();
        // Carries the same request as addRequest, with distance given here as a number.
        broker.publish(host.androidId, new MqttMessage(("{\"idx\":800,\"locationtype\":1,\"authtype\":3,\"otp\":\"48213\","
                + "\"code\":\"mghat\",\"param1\":\"\",\"param2\":\"\",\"param3\":\"\",\"location1\":\"\",\"location2\":\"\","
                + "\"location3\":\"\",\"location4\":\"\",\"distance\":10,\"vid\":\"admin01\"}").getBytes("UTF-8")));
        broker.disconnect();
    }
}
