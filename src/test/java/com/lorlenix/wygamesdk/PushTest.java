/*
 * Tests push handling with an MQTT broker, started only if the game server has none yet. Each test
 * logs in and waits until the SDK's client is connected. It then publishes JSON to the topic
 * wygame/ plus the uid and waits for the matching view. Because messages arrive on another thread,
 * views are found by resource name and polled with await. Payloads that must be ignored, such as
 * non-JSON text or a popup without url, are followed by a message whose view still appears.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.ReportUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtil;
import com.valrovan.sdk.SdkTestBase;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * After a login whose reply names the broker, pushed messages show a marquee, a popup or a
 * float-ball notice; logout disconnects.
 */
public class PushTest extends SdkTestBase {
    /**
     * The uid from this test's login; it also names the topic that messages are published to.
     */
    private String uid;

    @Before
    public void loginWithPush() throws Exception {
        if (game.broker == null) {
            game.startBroker();
        }
        uid = ownLogin("pushed");
        // The SDK's client field is private, so reflection reads it.
        final Field client = WyMqttService.class.getDeclaredField("client");
        client.setAccessible(true);
        await(new Condition() {
            @Override
            public boolean holds() throws Exception {
                // The SDK keeps its client only once it has subscribed, so nothing published is missed.
                return client.get(WyMqttService.getInstance()) != null && game.broker.listConnectedClients().size() == 1;
            }
        });
    }

    private void publish(String payload) throws Exception {
        // A separate client with in-memory persistence publishes each message. It then disconnects
        // and closes, so it does not stay connected beside the SDK's client.
        MqttClient publisher = new MqttClient(game.mqttHost, "publisher", new MemoryPersistence());
        publisher.connect();
        // QoS 1 asks for delivery at least once. The message is not retained, so only a subscriber
        // that is already connected gets it.
        publisher.publish("wygame/" + uid, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        publisher.disconnect();
        publisher.close();
    }

    private View view(final String name) throws Exception {
        return activity.findViewById(ResourceUtil.getId(name, "id"));
    }

    private void awaitView(final String name, final boolean shown) throws Exception {
        await(new Condition() {
            @Override
            public boolean holds() throws Exception {
                // Holds when the view's presence matches shown, so the same helper waits for a
                // view to appear or to go away.
                return (view(name) != null) == shown;
            }
        });
    }

    private void publishPopup(String query) throws Exception {
        // The popup's settings travel as the query string of its url field.
        publish("{\"type\":\"popup\",\"url\":\"" + "https://game/popup?" + query + "\"}");
    }

    private void publishMarquee(String content) throws Exception {
        publish("{\"type\":\"marquee\",\"id\":\"1\",\"title\":\"公告\",\"content\":\"" + content + "\",\"jump_url\":\"\",\"trans_type\":\"1\","
                + "\"text_size\":\"14\",\"text_color\":\"#FFFFFF\",\"img_url\":\"\",\"is_show\":\"1\",\"bg_color\":\"#000000\",\"font_reverse\":\"0\"}");
        // Returns only once the marquee text view exists, so callers can read it at once.
        awaitView("wy_marquee_text", true);
    }

    @Test
    public void marqueeShowsThePushedText() throws Exception {
        publishMarquee("服务器维护");
        assertEquals("服务器维护", ((TextView) view("wy_marquee_text")).getText().toString());
    }

    @Test
    public void popupLinkShowsThePopupAndCloseHidesIt() throws Exception {
        String image = Uri.encode(game.putFile("popup.png", new byte[]{1, 2, 3}));
        // This first popup has no url parameter. The marquee published after it still appears, and
        // no popup image is present.
        publishPopup("action=open&is_alpha=1&close_button=1&width=200&height=100");
        publishMarquee("after the popup without url");
        assertNull(view("wy_popup_image"));
        // With the image url the popup appears, 200 dp wide in pixels, and the close button is
        // visible because close_button is 1.
        publishPopup("url=" + image + "&action=open&is_alpha=1&close_button=1&width=200&height=100");
        awaitView("wy_popup_image", true);
        assertEquals(ReportUtil.dp2px(200), view("wy_popup_image").getLayoutParams().width);
        assertEquals(View.VISIBLE, view("wy_popup_close").getVisibility());

        // action=close removes the popup view.
        publishPopup("action=close");
        awaitView("wy_popup_image", false);
    }

    @Test
    public void noticeReachesTheFloatBallAndLogoutDisconnects() throws Exception {
        // A payload that is not JSON goes first; the notice after it still reaching the float ball
        // shows that handling carried on.
        publish("not json");
        publish("{\"type\":\"notice\",\"title\":\"活动\",\"desc\":\"开始\"}");
        await(new Condition() {
            @Override
            public boolean holds() throws Exception {
                return view("wy_float_ball_notice").getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("活动：开始", ((TextView) view("wy_float_ball_notice")).getText().toString());

        // Logout disconnects the SDK's client, so the broker's client list empties.
        WyGame.logout();
        await(new Condition() {
            @Override
            public boolean holds() {
                return game.broker.listConnectedClients().isEmpty();
            }
        });
    }
}
