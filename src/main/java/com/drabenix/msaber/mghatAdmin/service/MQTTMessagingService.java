/*
 * Runs a started service that holds an MQTT connection and turns each message on the device's
 * topic into a location dialog plus a notification. onCreate calls
 * ForeGroundService.startForeground, starts ForeGroundService, then initMqtt reads pref_uuid and
 * connects. When the first connect succeeds, the action listener subscribes and installs the
 * callback. The callback's messageArrived parses the JSON into a Bundle and passes it to
 * startAuth. TOPIC is set in initMqtt and used for the client id, the first subscribe and the
 * resubscribe on reconnect.
 */
package com.drabenix.msaber.mghatAdmin.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.drabenix.msaber.mghatAdmin.activity.Activity_dialog_01_location;
import com.drabenix.msaber.mghatAdmin.connect.NotificationManagerConnection;
import com.drabenix.msaber.mghatAdmin.global.URLs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTMessagingService extends Service {

    String TAG = "MQTT";
    /**
     * Holds the stored pref_uuid; it is empty when the preference was never written or was cleared
     * by UserPref.resetPref.
     */
    String TOPIC;

    Context context;
    private String url = URLs.MQTT.getValue();

    public MqttAndroidClient mqttClient;

    /**
     * Attached only to the initial connect token, so it subscribes once; later automatic
     * reconnects go through connectComplete instead.
     */
    private IMqttActionListener mainIMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            String topic = String.valueOf(TOPIC);
            try {
                // QoS 1 means at-least-once delivery, so a message can arrive more than once and
                // start the dialog again.
                mqttClient.subscribe(topic, 1);
                mqttClient.setCallback(mainMqttCallback);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {

        }
    };

    /**
     * Installed in onSuccess and kept for the life of the client, handling both reconnects and
     * incoming messages.
     */
    private MqttCallbackExtended mainMqttCallback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // An automatic reconnect opens a clean session, so the topic is subscribed again.
            if (reconnect) {
                try {
                    mqttClient.subscribe(String.valueOf(TOPIC), 1);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void connectionLost(Throwable throwable) {
            //연결 끊겼을 때

        }

        @Override
        public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
            //message를 받았을 때

            // The message is a JSON object with the keys of a push's data.
            JsonObject json = JsonParser.parseString(mqttMessage.toString()).getAsJsonObject();
            Bundle pushData = new Bundle();
            // Every key read here must be present: json.get returns null for a missing key and the
            // chained call then throws out of messageArrived. The keys and types match the Bundle
            // built in MyFirebaseMessagingService, so both channels yield one layout of extras.
            pushData.putInt("idx", json.get("idx").getAsInt());
            pushData.putInt("locationtype", json.get("locationtype").getAsInt());
            pushData.putInt("authtype", json.get("authtype").getAsInt());
            pushData.putString("otp", json.get("otp").getAsString());
            pushData.putString("code", json.get("code").getAsString());
            pushData.putString("param1", json.get("param1").getAsString());
            pushData.putString("param2", json.get("param2").getAsString());
            pushData.putString("param3", json.get("param3").getAsString());

            pushData.putString("location1", json.get("location1").getAsString());
            pushData.putString("location2", json.get("location2").getAsString());
            pushData.putString("location3", json.get("location3").getAsString());
            pushData.putString("location4", json.get("location4").getAsString());

            // Unlike the FCM path, which substitutes 10 for an empty distance, there is no default
            // here: an empty string fails getAsDouble.
            pushData.putDouble("distance", json.get("distance").getAsDouble());
            pushData.putString("vid", json.get("vid").getAsString());

            Log.d(TAG, mqttMessage.toString());
            startAuth(pushData);

        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            //publish한 메세지가 전달완료되었을 때

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ForeGroundService.startForeground(this);

        Intent launchIntent = new Intent(this, ForeGroundService.class);
        startService(launchIntent);

        // onCreate runs once per service instance, so the client is built and connected once;
        // onStartCommand does not reconnect.
        initMqtt();

    }




    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and connects again; the intent is not read.
        return START_STICKY;
    }

    private void initMqtt (){

        SharedPreferences sharedPreferences = context.getSharedPreferences("MSABER", Context.MODE_PRIVATE);
        TOPIC = sharedPreferences.getString("pref_uuid", "");
        Log.d(TAG , TOPIC);
        // The stored uuid serves as both the client id and the topic name.
        mqttClient = new MqttAndroidClient(context, url, TOPIC);

        try {
            MqttConnectOptions mqtt_option = new MqttConnectOptions();
            // A timeout of 0 makes Paho wait for the connect to finish or fail with no time limit.
            mqtt_option.setConnectionTimeout(0);
            // Paho restores a lost connection itself; connectionLost takes no action and
            // connectComplete subscribes again.
            mqtt_option.setAutomaticReconnect(true);
            // connect is asynchronous and the listener receives the outcome later; onFailure takes
            // no action.
            mqttClient.connect(mqtt_option).setActionCallback(mainIMqttActionListener);
        } catch (MqttException e) {

        }
    }

    public void startAuth (Bundle data)
    {
        NotificationManagerConnection notificationManagerConnection = new NotificationManagerConnection();

        // Each message both opens the dialog directly and posts a notification built with this
        // same intent.
        Intent intent = new Intent(this, Activity_dialog_01_location.class);
        intent.putExtras(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // NO_HISTORY drops the dialog from the back stack once the user leaves it; NO_USER_ACTION
        // suppresses onUserLeaveHint for this launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // A service may start an activity only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        notificationManagerConnection.sendNotification(context, intent, "M세이버" , "로그인이 감지되었습니다. ", 0);
    }
}
