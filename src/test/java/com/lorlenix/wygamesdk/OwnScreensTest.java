/*
 * Runs the SDK's own login dialog, float ball, pay dialog and test overlay under Robolectric,
 * using the activity, events recorder and game server from SdkTestBase. Each test drives a screen
 * through clicks or CommonManager calls. It then checks toasts, view state, the requests the game
 * server received and what the events recorder logged. Views and strings are looked up by resource
 * name, so a renamed id or string breaks the lookup rather than the assertion.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.CommonManager;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.AppState;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.PreferenceUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtil;
import com.valrovan.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The SDK's own login and pay dialogs, float ball and test overlay (channelNum other than "3").
 */
public class OwnScreensTest extends SdkTestBase {

    /**
     * Looks up the id resource of that name at run time.
     */
    private static int id(String name) {
        return ResourceUtil.getId(name, "id");
    }

    /**
     * The string resource of that name, so assertions compare against whatever text the resources
     * hold.
     */
    private static String text(String name) {
        return ResourceUtil.getString(ResourceUtil.getId(name, "string"));
    }

    @Test
    public void loginDialogRefusesEmptyFieldsAndLogsInWithTheScene() throws Exception {
        // Channel 1 is set before init, so the init and login that follow run with it.
        FusionUtil.getInstance().channelNum = "1";
        WyGame.init("app1", "secret1", activity, events);
        // Init success is logged as success: followed by a JSON object, so this waits for init and
        // not for a login.
        events.await("success:{");
        // Login results go to the same recorder, assigned directly because no login call sets it
        // here.
        WyGame.sIResultLoginInfo = events;
        CommonManager.loginType2();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A click with both fields empty shows the fill-in toast.
        dialog.findViewById(id("wy_login_button")).performClick();
        assertEquals(text("wy_fill_in_completely"), ShadowToast.getTextOfLatestToast());
        // Asking for another login while the dialog is open only toasts the retry message.
        CommonManager.loginType3();
        assertEquals(text("wy_logging_please_retry"), ShadowToast.getTextOfLatestToast());

        ((TextView) dialog.findViewById(id("wy_login_account"))).setText("player");
        ((TextView) dialog.findViewById(id("wy_login_password"))).setText("pw");
        dialog.findViewById(id("wy_login_button")).performClick();
        // Login success is logged with the uid, which here starts with 1.
        events.await("success:1");
        // Two requests were received: the init and this login. The login names scene 2, and the
        // dialog closes once it succeeds.
        assertEquals(2, game.received.size());
        assertTrue(game.received.get(1).startsWith("/sdk/login?scene=2"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void floatBallShowsHidesAndShowsANotice() throws Exception {
        ownLogin("ball");
        // The notice view's parent is taken as the ball itself.
        View notice = activity.findViewById(id("wy_float_ball_notice"));
        View ball = (View) notice.getParent();
        CommonManager.hideFloatBall();
        assertEquals(View.GONE, ball.getVisibility());
        CommonManager.showFloatBall();
        assertEquals(View.VISIBLE, ball.getVisibility());
        CommonManager.notifyFloatBall("活动", "开始");
        // Title and description are joined with a full-width colon.
        assertEquals("活动：开始", ((TextView) notice).getText().toString());
    }

    @Test
    public void payDialogShowsTheOrderAndReopenReportsItsState() throws Exception {
        String uid = ownLogin("payer");
        PaymentInfo info = new PaymentInfo();
        info.setUid(uid);
        info.setSubject("礼包");
        info.setOrderAmount("6");
        WyGame.pay(activity, info, events);
        // The pay dialog appears only after the order request returns, so the test polls for its
        // subject view.
        await(new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog().findViewById(id("wy_pay_subject")) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("礼包", ((TextView) dialog.findViewById(id("wy_pay_subject"))).getText().toString());
        // Clicking pay ends with the pay-fail message reaching the game's listener.
        dialog.findViewById(id("wy_pay_button")).performClick();
        assertEquals("fail:" + text("wy_pay_fail"), events.await("fail:"));

        events.log.clear();
        // Reopening needs isPaying set and the game's order code; the first order the server holds
        // is used.
        CommonManager.isPaying = true;
        CommonManager.gameCode = game.orders.keySet().iterator().next();
        CommonManager.reopenPayDialog(activity, false);
        // Idling the main looper for 700 ms lets the delayed order check run. That sends
        // /sdk/order/check, reports pay-fail again and clears isPaying.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("fail:" + text("wy_pay_fail"), events.await("fail:"));
        assertTrue(game.received.toString().contains("/sdk/order/check"));
        assertFalse(CommonManager.isPaying);

        // With wxAppId empty in both the state and the preferences, createWxApi returns null.
        AppState.wxAppId = "";
        PreferenceUtil.getInstance().putString("wxAppId", "");
        assertNull(CommonManager.createWxApi());
    }

    @Test
    public void testOverlayShowsTheReportedRole() throws Exception {
        // env is test only while logging in and is reset right after.
        game.env = "test";
        String uid = ownLogin("tester");
        game.env = "";
        RoleInfo role = new RoleInfo();
        role.setUid(uid);
        role.setGameServerId("s1");
        role.setRoleId("r7");
        role.setRoleName("Hero");
        role.setRoleLev("5");
        WyGame.commitRoleInfo(role);
        // commitRoleInfo returns before the server answers, and roleInfoText fills in only
        // afterwards, so the test waits for it.
        await(new Condition() {
            @Override
            public boolean holds() {
                return !AppState.roleInfoText.isEmpty();
            }
        });
        CommonManager.showTestView();
        String overlay = ((TextView) activity.findViewById(id("wy_test_text"))).getText().toString();
        // The overlay shows the test-environment label, a newline, then the role's name, id and
        // level in the format shown.
        assertEquals(text("wy_env_test") + "\nname:Hero; id:r7; Lev:5", overlay);
    }
}
