/*
 * Each test goes through the public WyGame calls and checks the resulting state in CommonManager,
 * AppState and PreferenceUtil. It also checks the toasts, the channel's User object and the
 * requests the game server logged. The events recorder logs each result as text such as success:,
 * fail: or logout, and await blocks until an entry with the given prefix appears. Replies arrive
 * off the test thread, so asynchronous steps are waited on through await conditions or by idling
 * the main looper.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Process;

import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.CommonManager;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.AppState;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.fusion.OtherUtils;
import com.lorlenix.wygamesdk.utils.PreferenceUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtil;
import com.quicksdk.User;
import com.valrovan.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.StubHttp;

/**
 * The WyGame SDK's calls through the fusion channel, against the QuickSDK stand-in and the
 * stand-in game server.
 */
public class WyGameFlowTest extends SdkTestBase {

    private static String text(String name) {
        return ResourceUtil.getString(ResourceUtil.getId(name, "string"));
    }

    /**
     * Counts logged requests to that path with an empty third argument; the order-check test
     * passes a quoted order id there instead.
     */
    private int requests(String path) {
        return requests(game, path, "");
    }

    /** Init and a login asked for while init runs; returns the uid the server gave. */
    private String initAndLogin() throws Exception {
        WyGame.onCreate(activity);
        WyGame.init("app1", "secret1", activity, events);
        WyGame.login(activity, events);
        // The prefix success:1 matches the login rather than init's success:{, and the uid is the
        // text after success:.
        return events.await("success:1").substring("success:".length());
    }

    @Test
    public void initFillsStateFromTheServerReply() throws Exception {
        // env is test only for this init. initState 2, isTestEnv and the stored wxAppId then come
        // from the server's reply.
        game.env = "test";
        WyGame.init("app1", "secret1", activity, events);
        events.await("success:{");
        game.env = "";
        assertEquals(2, CommonManager.initState);
        assertTrue(CommonManager.isTestEnv);
        assertEquals("wx_stub_app", PreferenceUtil.getInstance().getString("wxAppId"));
    }

    @Test
    public void initRefusesMissingParametersAndResetsOnServerFailure() throws Exception {
        // An empty secret fails without changing initState: a toast lists the parameter checks and
        // initState stays 0.
        WyGame.init("app1", "", activity, events);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(":true  false"));
        assertEquals(0, CommonManager.initState);

        // A server url with a path the server does not serve makes init fail, and initState goes
        // back to 0.
        AppState.serverUrl = game.url() + "/missing/";
        WyGame.init("app1", "secret1", activity, events);
        events.await("fail:");
        assertEquals(0, CommonManager.initState);
    }

    @Test
    public void loginDuringInitReachesTheGameWithTheServersUser() throws Exception {
        String uid = initAndLogin();
        // Login stores a token, keeps the uid as the last user and records a role creation time
        // keyed by the uid.
        assertFalse(AppState.token.isEmpty());
        assertEquals(uid, PreferenceUtil.getInstance().getString("wy_last_user"));
        assertFalse(PreferenceUtil.getInstance().getString("roleCreateTime" + uid).isEmpty());

        // With appId cleared, a second login fails with an invalid app_id message.
        AppState.appId = "";
        WyGame.login(activity, events);
        assertEquals("fail:app_id无效", events.await("fail:"));
    }

    @Test
    public void logoutAndSwitchAccount() throws Exception {
        // Logout before any login only toasts the please-login message.
        WyGame.logout();
        assertEquals(text("wy_please_login_first"), ShadowToast.getTextOfLatestToast());
        String uid = initAndLogin();
        WyGame.logout();
        assertEquals(text("wy_please_login_exit"), ShadowToast.getTextOfLatestToast());
        // Logout clears the token.
        assertEquals("", AppState.token);

        events.log.clear();
        // switchAccount logs in again and gets the same uid from the server.
        WyGame.switchAccount();
        assertEquals("success:" + uid, events.await("success:"));

        events.log.clear();
        WyGame.setSwitchAccountListener(events);
        // A logout from the channel side logs logout to the switch-account listener and then logs
        // in again, ending in success with the same uid.
        FusionUtil.getInstance().fusionLogout(activity);
        events.await("logout");
        events.await("success:" + uid);
    }

    @Test
    public void roleReportReachesTheChannelAfterTheServer() throws Exception {
        RoleInfo role = new RoleInfo();
        role.setGameServerId("s1");
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLev("5");
        WyGame.commitRoleInfo(role);
        // Before login the report is refused with a toast.
        assertEquals(text("wy_please_login_first"), ShadowToast.getTextOfLatestToast());

        role.setUid(initAndLogin());
        WyGame.commitRoleInfo(role);
        // The role reaches the channel's User object only after the server's reply, so the test
        // waits for it. It then checks that the role is marked as created and that exactly one
        // /sdk/role request was sent.
        await(new Condition() {
            @Override
            public boolean holds() {
                return User.getInstance().getGameRoleInfo() != null;
            }
        });
        assertEquals("r1", User.getInstance().getGameRoleInfo().get("GameRoleID"));
        assertTrue(User.getInstance().isCreateRole());
        assertEquals(1, requests("/sdk/role"));
    }

    @Test
    public void payCreatesTheOrderAndHearsTheUnpaidAnswer() throws Exception {
        String uid = initAndLogin();
        PaymentInfo info = new PaymentInfo();
        info.setUid(uid);
        info.setSubject("礼包");
        info.setOrderAmount("abc");
        WyGame.pay(activity, info, events);
        // A non-numeric amount fails with the fill-in message.
        assertEquals("fail:" + text("wy_fill_in_completely"), events.await("fail:"));

        events.log.clear();
        info.setOrderAmount("6.00");
        WyGame.pay(activity, info, events);
        // The server answers this order as unpaid, with subject and amount in the message. The
        // amount 6.00 comes back as 6.0, so it is parsed as a number.
        assertEquals("fail:未支付: 礼包 6.0", events.await("fail:"));

        events.log.clear();
        // A server that answers every path with status ok and an empty order makes pay end in the
        // pay-fail message.
        AppState.serverUrl = new StubHttp() {
            @Override
            protected String answer(String path, String query, String body) {
                return "{\"status\":\"ok\",\"order\":{}}";
            }
        }.url() + "/";
        WyGame.pay(activity, info, events);
        assertEquals("fail:" + text("wy_pay_fail"), events.await("fail:"));
    }

    @Test
    public void orderCheckPollsThreeTimesWhileUnpaid() throws Exception {
        initAndLogin();
        PaymentInfo info = new PaymentInfo();
        info.setOrderAmount("1");
        WyGame.pay(activity, info, events);
        events.await("fail:");
        events.log.clear();
        WyGame.pay(activity, info, events);
        events.await("fail:");
        // Two unpaid orders exist now, and a check is started by hand for each.
        for (String order : game.orders.keySet()) {
            OtherUtils.getInstance().checkOrderStateForChannel(order);
        }
        // Fifty rounds of 200 ms idling plus a short sleep give the polling time to run. Each
        // order is then checked exactly three times while it stays unpaid.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        for (String order : game.orders.keySet()) {
            assertEquals(3, requests(game, "/sdk/order/check", "\"" + order + "\""));
        }
        assertTrue(OtherUtils.getInstance().checkFunsionParameter("3"));
        assertFalse(OtherUtils.getInstance().checkFunsionParameter("1"));
    }

    @Test
    public void eventsAreReportedOnlyWhenLoggedIn() throws Exception {
        // This event comes before login and is dropped, so only level_up reaches /sdk/event.
        WyGame.reportEvent("before_login", "1", "", "", "");
        initAndLogin();
        WyGame.reportEvent("level_up", "2", "a", "b", "c");
        await(new Condition() {
            @Override
            public boolean holds() {
                return requests("/sdk/event") == 1;
            }
        });
        assertTrue(game.received.toString().contains("level_up"));
        assertFalse(game.received.toString().contains("before_login"));
    }

    @Test
    public void exitAsksThenEndsTheGame() throws Exception {
        WyGame.onCreate(activity);
        WyGame.exit(activity, events);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Exit shows a confirm dialog; cancel closes it and tells the game nothing.
        dialog.findViewById(ResourceUtil.getId("wy_dialog_cancel", "id")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(events.log.isEmpty());

        WyGame.exit(activity, events);
        // Confirm logs exit to the game, finishes the activity, kills the process and leaves the
        // record preference non-empty.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId("wy_dialog_confirm", "id")).performClick();
        assertEquals("[exit]", events.log.toString());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNotEquals("", PreferenceUtil.getInstance().getString("record"));
    }
}
