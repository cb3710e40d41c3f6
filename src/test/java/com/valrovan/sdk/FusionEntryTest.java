/*
 * Drives the fusion SDK end to end under Robolectric: init with its user-protocol page, then
 * login, role data, payment, logout and exit, once with the xx channel configured and once without
 * it, and finally OkHttpUtil on its own. Each test calls the SDK and then waits for lines that the
 * shared Events object records from its callbacks. Because the game activity only records the
 * activities it starts, tests build the protocol page themselves from the recorded intent. The
 * config puts a closed local port ahead of the fusion server's URL, so every init is expected to
 * succeed even though its first host refuses connections.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.lorlenix.wygamesdk.common.CommonManager;
import com.lorlenix.wygamesdk.config.AppState;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtil;
import com.quicksdk.User;
import com.valrovan.activity.ProtocolDialogActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpUtil;
import com.valrovan.sdk.open.ValroVanFusionSdk;
import com.valrovan.sdk.vo.GameRoleBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import stubs.server.StubFusionServer;
import stubs.server.StubHttp;

/**
 * The fusion SDK's entry, its platforms and OkHttpUtil, against the stand-in servers.
 */
public class FusionEntryTest extends SdkTestBase {
    private final ValroVanFusionSdk sdk = ValroVanFusionSdk.getInstance();

    /**
     * Binds port 0 so the system picks a free port, reads the number, and closes the socket when
     * the try block ends. The URL then points at a local port with no listener, so connecting to
     * it fails, unless something else takes the port in the meantime.
     */
    private static String deadUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** The config a game hands over; the first fusion host is dead. */
    private static Properties config(boolean channel) throws Exception {
        // Built from scratch on each call, so each call also picks a new dead port. With channel
        // false there are no xx keys; defaultPlatformSignsInAsTheDeviceAndCannotPay uses that
        // form.
        Properties config = new Properties();
        config.setProperty("app_id", "vv_app");
        config.setProperty("app_key", APP_KEY);
        // Comma-separated host list with the refused host first and the live fusion server second.
        // Init can only finish by moving on to the second entry.
        config.setProperty("hosts", deadUrl() + "," + fusion.url());
        if (channel) {
            config.setProperty("channel", "xx");
            config.setProperty("xx_app_id", "app1");
            config.setProperty("xx_app_secret", "secret1");
        }
        return config;
    }

    /**
     * Takes the next activity the game activity started, checks that it is ProtocolDialogActivity,
     * and builds it from that same intent so its extras reach it. It then pumps the main looper
     * until the WebView has had loadDataWithBaseURL called, because the page is not filled in
     * during setup.
     */
    private Activity protocolPage() throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProtocolDialogActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities. getNextStartedActivity only hands back
        // the recorded intent, and it removes it from the queue, so a later call sees the next
        // one.
        final Activity protocol = Robolectric.buildActivity(ProtocolDialogActivity.class, intent).setup().get();
        await(new Condition() {
            @Override
            public boolean holds() {
                return shadowOf((WebView) protocol.findViewById(R.id.vr_protocol_web)).getLastLoadDataWithBaseURL() != null;
            }
        });
        return protocol;
    }

    /**
     * Shared preamble: init, agree on the protocol page, then wait for the "init" line. The steps
     * that follow in each test assume init has finished.
     */
    private void initAndAgree(boolean channel) throws Exception {
        sdk.init(activity, config(channel), events);
        protocolPage().findViewById(R.id.vr_protocol_agree).performClick();
        events.await("init");
    }

    /**
     * The first init shows the protocol, and agreeing completes it. A second init with the same
     * config must start no activity, yet it still reports success.
     */
    @Test
    public void initShowsTheProtocolOnceAndReachesWyGameInit() throws Exception {
        sdk.init(activity, config(true), events);
        Activity protocol = protocolPage();
        String page = shadowOf((WebView) protocol.findViewById(R.id.vr_protocol_web)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("用户协议 1"));
        protocol.findViewById(R.id.vr_protocol_agree).performClick();
        events.await("init");
        // The test expects initState to read 2 after a successful channel init. SdkTestBase puts
        // it back to 0 before each test.
        assertEquals(2, CommonManager.initState);

        // Events.await returns the oldest matching line, so without this clear the second
        // await("init") would match the first init's line at once.
        events.log.clear();
        sdk.init(activity, config(true), events);
        assertNull(shadowOf(activity).getNextStartedActivity());
        events.await("init");
    }

    /**
     * Closing instead of agreeing must end in onFailure with code -1.
     */
    @Test
    public void closingTheProtocolFailsInit() throws Exception {
        sdk.init(activity, config(true), events);
        protocolPage().findViewById(R.id.vr_protocol_close).performClick();
        assertEquals("failure:-1:未同意用户协议", events.await("failure:"));
    }

    /**
     * A single flow that keeps one login session, from login through role data, payment, logout, a
     * failing login and exit.
     */
    @Test
    public void loginRoleAndPayRunThroughWyGame() throws Exception {
        initAndAgree(true);
        sdk.login(activity, events);
        String account = events.await("login:");
        assertTrue(account.startsWith("login:vv"));

        GameRoleBean role = new GameRoleBean();
        role.setServer_id("s1");
        role.setRoleid("r1");
        role.setRolename("Hero");
        role.setLevel("9");
        sdk.setRoleData(activity, role);
        // The role is not on User when setRoleData returns, so the test polls the stub's stored
        // GameRoleInfo.
        await(new Condition() {
            @Override
            public boolean holds() {
                return User.getInstance().getGameRoleInfo() != null;
            }
        });
        // The level "9" set on GameRoleBean must arrive through setGameUserLevel, which the stub
        // stores under "GameUserLevel".
        assertEquals("9", User.getInstance().getGameRoleInfo().get("GameUserLevel"));

        Map<String, String> order = new HashMap<>();
        order.put("cp_serverNo", "s1");
        order.put("cp_goodName", "礼包");
        order.put("sku", "gift_6");
        order.put("gold", "6");
        order.put("cp_orderId", "cp-1");
        // The Payment stub always answers onFailed with its own text plus goods name and amount.
        // The SDK must pass that text through with code -203, and gold "6" must show up as the
        // amount 6.0.
        sdk.pay(activity, order, events);
        assertEquals("failure:-203:未支付: 礼包 6.0", events.await("failure:"));

        // The logout starts from FusionUtil, and the User stub's logout always reports success.
        FusionUtil.getInstance().fusionLogout(activity);
        events.await("logoutSuccess");

        // Expects login to answer -202 once AppState.appId holds "". The clear keeps this await
        // and the later ones to lines written after this point.
        AppState.appId = "";
        events.log.clear();
        sdk.login(activity, events);
        assertEquals("loginFailure:-202:app_id无效", events.await("loginFailure:"));

        sdk.exit(activity, events);
        // The QuickSDK stub's isShowExitDialog returns false, so the dialog clicked here is the
        // SDK's own. Its confirm button is found by name through ResourceUtil.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId("wy_dialog_confirm", "id")).performClick();
        events.await("gameExit");
    }

    /**
     * Without the channel keys, login must still give a uid starting with "vv" after ANDROID_ID is
     * set. Payment has no route, though.
     */
    @Test
    public void defaultPlatformSignsInAsTheDeviceAndCannotPay() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        initAndAgree(false);
        sdk.login(activity, events);
        assertTrue(events.await("login:").startsWith("login:vv"));
        // An empty order must be refused with 1001, before any payment route is looked for.
        sdk.pay(activity, new HashMap<String, String>(), events);
        assertEquals("failure:1001:订单参数错误", events.await("failure:"));
        Map<String, String> order = new HashMap<>();
        order.put("gold", "6");
        order.put("cp_orderId", "cp-2");
        // Cleared so that await("failure:") cannot return the 1001 line from the previous pay.
        events.log.clear();
        sdk.pay(activity, order, events);
        assertEquals("failure:-203:没有可用的支付渠道", events.await("failure:"));
    }

    /**
     * Uses a server that signs with a key other than APP_KEY, so responses fail the signature
     * check.
     */
    @Test
    public void okHttpUtilChecksSignaturesAndRaisesNamedErrors() throws Exception {
        StubFusionServer otherKey = new StubFusionServer("another_key");
        // The host list is static and changed in place. Clearing it leaves this server as the only
        // host, so there is no fallback to another host.
        Constant.Api.getHosts().clear();
        Constant.Api.getHosts().add(new HostList.Host(otherKey.url(), 5, null));
        OkHttpUtil http = OkHttpUtil.getInstance(activity);
        // A signature mismatch on init is not thrown. doPost returns a JSON string with ret 1 and
        // a fixed escaped message.
        assertTrue(http.doPost(NetMsgHandler.createInitRequest(activity, "")).startsWith("{\"ret\":1,\"msg\":\"\\u9a8c\\u7b7e\\u5931\\u8d25\""));
        // A server that answers with mode "1" and an empty sig must also give ret 1.
        Constant.Api.getHosts().set(0, new HostList.Host(new StubHttp() {
            @Override
            protected String answer(String path, String query, String body) {
                return "{\"data\":\"{\\\"ret\\\": 0, \\\"msg\\\": \\\"ok\\\"}\",\"mode\":\"1\",\"sig\":\"\"}";
            }
        }.url(), 5, null));
        assertTrue(http.doPost(NetMsgHandler.createInitRequest(activity, "")).startsWith("{\"ret\":1,"));
        Constant.Api.getHosts().set(0, new HostList.Host(otherKey.url(), 5, null));
        try {
            // The server answers 404 for an unknown path, which must surface as
            // HttpAccessException whose message is HTTP_STATUS_ERROR followed by the status.
            http.doPost(new BaseRequest("/api/none"));
            fail();
        } catch (HttpAccessException e) {
            assertTrue(e.getMessage().startsWith(Constant.Message.HTTP_STATUS_ERROR + 404));
        }
        try {
            // For the protocol path the same key mismatch must end in ParseJsonException with code
            // -101, not in the ret 1 string that init got.
            http.doPost(new BaseRequest("/api/config/getprotocol"));
            fail();
        } catch (ParseJsonException e) {
            assertEquals(-101, e.getCode());
        }
        // The only host now refuses connections, so doPost must throw HttpAccessException starting
        // with HTTP_CONNECT_ERROR.
        Constant.Api.getHosts().set(0, new HostList.Host(deadUrl(), 5, null));
        try {
            http.doPost(new BaseRequest("/api/init"));
            fail();
        } catch (HttpAccessException e) {
            assertTrue(e.getMessage().startsWith(Constant.Message.HTTP_CONNECT_ERROR));
        }
    }
}
