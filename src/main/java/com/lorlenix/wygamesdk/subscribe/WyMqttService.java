/*
 * Receives pushed messages over MQTT. isSub copies the login reply's mqtt section into AppState.
 * subscribe then connects to AppState.mqttHost on a background thread, with the uid as user name
 * and the token as password, and listens on "wygame/" plus the uid. Each message is moved to the
 * main thread, parsed as JSON and routed by its "type" to CommonManager's marquee, popup or
 * float-ball call. The singleton holds the one live client, which subscribe replaces and
 * disconnect closes.
 */
package com.lorlenix.wygamesdk.subscribe;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.CommonManager;
import com.lorlenix.wygamesdk.config.AppState;
import com.lorlenix.wygamesdk.utils.LogUtil2;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * Pushed messages: after a login whose reply enables it, subscribes to the user's topic
 * "wygame/<uid>" on the broker the reply names. Each message is JSON with a "type":
 * "marquee" (shown, or removed when is_show is not "1"), "popup" (a popup link in "url") or
 * "notice" (title and desc for the float ball).
 */
public class WyMqttService {
    private static WyMqttService sInstance;
    /**
     * Set only after connect and subscribe both succeed; disconnect clears it.
     */
    private MqttClient client;

    public static synchronized WyMqttService getInstance() {
        if (sInstance == null) {
            sInstance = new WyMqttService();
        }
        return sInstance;
    }

    /**
     * Reads from the login reply whether and where to subscribe.
     */
    public static void isSub(ResultLoginBody body) {
        ResultLoginBody.Mqtt mqtt = body.getMqtt();
        // Enabled only when the section exists and its enable field is exactly "1"; any other
        // value or a missing section turns it off.
        AppState.mqttEnabled = mqtt != null && "1".equals(mqtt.getEnable());
        AppState.mqttHost = mqtt == null ? "" : mqtt.getHost();
    }

    public static void subscribe(final String uid, final String token) {
        final WyMqttService service = getInstance();
        // The earlier connection is dropped first, so a new login does not leave the previous
        // user's subscription open.
        service.disconnect();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The nanoTime suffix gives each connection its own client id, for example
                    // "wy_42_123456789".
                    MqttClient mqttClient = new MqttClient(AppState.mqttHost, "wy_" + uid + "_" + System.nanoTime(), new MemoryPersistence());
                    MqttConnectOptions options = new MqttConnectOptions();
                    options.setUserName(uid);
                    options.setPassword(token.toCharArray());
                    mqttClient.setCallback(new MqttCallback() {
                        @Override
                        public void connectionLost(Throwable cause) {
                            LogUtil2.error("mqtt connection lost: " + cause);
                        }

                        @Override
                        public void messageArrived(String topic, MqttMessage message) {
                            // Paho calls this off the UI thread, so handle posts the work onward.
                            handle(new String(message.getPayload(), StandardCharsets.UTF_8));
                        }

                        @Override
                        public void deliveryComplete(IMqttDeliveryToken token) {
                        }
                    });
                    // connect blocks until it is done. The client is stored last, so a failure in
                    // connect or subscribe only logs and leaves the field as disconnect left it.
                    mqttClient.connect(options);
                    mqttClient.subscribe("wygame/" + uid);
                    service.client = mqttClient;
                } catch (MqttException e) {
                    LogUtil2.error("mqtt subscribe failed: " + e);
                }
            }
        }).start();
    }

    private static void handle(final String payload) {
        // View changes must run on the main thread, so the whole parse and dispatch is posted
        // there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject msg = LogUtil2.fromJson(payload, JsonObject.class);
                    // A payload that is not JSON, or has no "type", throws here and is logged as
                    // dropped.
                    String type = msg.get("type").getAsString();
                    if ("marquee".equals(type)) {
                        // Any is_show other than "1" removes the current marquee.
                        if ("1".equals(text(msg, "is_show"))) {
                            CommonManager.showMarquee(CommonManager.currentActivity, text(msg, "id"), text(msg, "title"), text(msg, "content"),
                                    text(msg, "jump_url"), text(msg, "trans_type"), text(msg, "text_size"), text(msg, "text_color"),
                                    text(msg, "img_url"), true, text(msg, "bg_color"), text(msg, "font_reverse"));
                        } else {
                            CommonManager.removeMarquee(true);
                        }
                    } else if ("popup".equals(type)) {
                        CommonManager.handlePopupUrl(text(msg, "url"));
                    } else if ("notice".equals(type)) {
                        CommonManager.notifyFloatBall(text(msg, "title"), text(msg, "desc"));
                    } else {
                        LogUtil2.error("mqtt message of unknown type: " + payload);
                    }
                } catch (Exception e) {
                    LogUtil2.error("mqtt message dropped: " + payload);
                }
            }
        });
    }

    /**
     * Throws when the key is absent, because get returns null. A message missing any field it
     * needs is therefore dropped whole by handle's catch.
     */
    private static String text(JsonObject msg, String key) {
        return msg.get(key).getAsString();
    }

    public void disconnect() {
        MqttClient mqttClient = client;
        // The field is cleared before disconnecting, so the old client is forgotten even if
        // disconnect or close fails.
        client = null;
        if (mqttClient != null) {
            try {
                mqttClient.disconnect();
                mqttClient.close();
            } catch (MqttException e) {
                LogUtil2.error("mqtt disconnect failed: " + e);
            }
        }
    }
}
