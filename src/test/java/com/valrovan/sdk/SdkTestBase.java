/*
 * Sets up what every SDK test shares. Before each test, @Before starts the two servers if needed,
 * points AppState.serverUrl at the game server, resets CommonManager's login flags and initState,
 * and builds a new activity. Tests then call the SDK and wait with await or Events.await, which
 * run the main looper while background work finishes. The wait ends on a condition or on a
 * recorded callback line. requests lets tests count what a server received, and ownLogin chains
 * WyGame init with the login dialog.
 */
package com.valrovan.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.CommonManager;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.AppState;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.utils.ResourceUtil;
import com.valrovan.sdk.logic.AppUpdateManager;
import com.valrovan.sdk.logic.OnlineTimeManager;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.PayResult;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.StubFusionServer;
import stubs.server.StubGameServer;
import stubs.server.StubHttp;

/**
 * Starts the stand-in servers, a game activity, and records callbacks. Each test class runs in
 * its own JVM (the SDK's state is static); @Before resets what one test leaves for the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The fusion server signs with this key, and FusionEntryTest passes it as app_key. A server
     * built with any other key therefore fails the signature check.
     */
    protected static final String APP_KEY = "fusion_key";
    /**
     * Static and never stopped, so both servers live for the whole JVM. Fields that one test sets
     * on them stay set for the tests after it.
     */
    protected static StubGameServer game;
    protected static StubFusionServer fusion;
    protected Activity activity;
    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * log.
     */
    protected final Events events = new Events();

    @Before
    public void startGame() throws Exception {
        // Starts the servers only in the first @Before and reuses them afterwards.
        if (game == null) {
            game = new StubGameServer();
            fusion = new StubFusionServer(APP_KEY);
        }
        AppState.serverUrl = game.url() + "/";
        // Written through reflection via setStatic so that a login or account switch left by one
        // test does not carry into the next.
        setStatic(CommonManager.class, "isLoggedIn", false);
        setStatic(CommonManager.class, "isAccountSwitching", false);
        CommonManager.initState = 0;
        // setup() takes the activity through create, start and resume, giving each test a new
        // resumed activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Init, then the SDK's own login dialog with this account; returns the uid the server gave. */
    protected String ownLogin(String account) throws Exception {
        // Waits for "success:{" after init and for "success:1" after the dialog. The two prefixes
        // differ, so the login wait cannot match the init line still in the log. It returns the
        // uid with "success:" cut off, so the uid is expected to begin with 1.
        FusionUtil.getInstance().channelNum = "1";
        WyGame.init("app1", "secret1", activity, events);
        events.await("success:{");
        WyGame.login(activity, events);
        // The dialog that WyGame.login just showed. The account and password "pw" are typed into
        // it before login is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceUtil.getId("wy_login_account", "id"))).setText(account);
        ((EditText) dialog.findViewById(ResourceUtil.getId("wy_login_password", "id"))).setText("pw");
        dialog.findViewById(ResourceUtil.getId("wy_login_button", "id")).performClick();
        return events.await("success:1").substring("success:".length());
    }

    /**
     * Passing null as the target works only for static fields. getDeclaredField does not search
     * superclasses, so the field must be declared on cls itself.
     */
    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** How many requests the server received whose "path?query body" starts with prefix and contains part. */
    protected static int requests(StubHttp server, String prefix, String part) {
        // For example, requests(fusion, "/down/", "") counts every request under /down/, because
        // every string contains "".
        int count = 0;
        // Copies to an array first, so the loop counts a snapshot rather than the live collection.
        for (String request : server.received.toArray(new String[0])) {
            count += request.startsWith(prefix) && request.contains(part) ? 1 : 0;
        }
        return count;
    }

    /** Runs the main looper until the condition holds or 10 seconds pass. */
    protected static void await(Condition condition) throws Exception {
        // A wall-clock deadline, so slow pumping still fails after about 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        // Checked before any pumping, so a condition that already holds returns at once.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs the tasks posted to the main looper. The short sleep gives other threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    /** Records each callback as a line, e.g. "success:1001", "failure:-203:...". */
    @SuppressWarnings("rawtypes")
    protected static class Events implements IResult, com.lorlenix.wygamesdk.result.OnExitListener, SwitchAccountListener,
            CallbackHandler.OnInitListener, CallbackHandler.OnLoginListener, CallbackHandler.OnChargeListener,
            CallbackHandler.OnExitListener, AppUpdateManager.CheckUpdateCallback, AppUpdateManager.ApkDownloadCallback,
            OnlineTimeManager.TimeoutListener {
        /**
         * Synchronized because callbacks can be recorded from other threads. Copying it with new
         * ArrayList goes through its synchronized toArray.
         */
        public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

        /** Waits for a line that starts with prefix, and returns it. */
        public String await(final String prefix) throws Exception {
            // A one-element array, because the anonymous Condition can only capture final locals.
            final String[] found = new String[1];
            SdkTestBase.await(new Condition() {
                @Override
                public boolean holds() {
                    // Scans from the oldest line, so a stale match from an earlier step wins. That
                    // is why tests clear the log between steps.
                    for (String line : new ArrayList<>(log)) {
                        if (line.startsWith(prefix)) {
                            found[0] = line;
                            return true;
                        }
                    }
                    return false;
                }
            });
            return found[0];
        }

        /**
         * A LoginInfo is logged by uid and anything else by its string form. For example, a
         * LoginInfo with uid 1001 gives "success:1001".
         */
        @Override
        public void onSuccess(Object o) {
            log.add("success:" + (o instanceof LoginInfo ? ((LoginInfo) o).getUid() : o));
        }

        @Override
        public void onFail(String info) {
            log.add("fail:" + info);
        }

        @Override
        public void onExit() {
            log.add("exit");
        }

        @Override
        public void onLogout() {
            log.add("logout");
        }

        @Override
        public void onSuccess() {
            log.add("init");
        }

        /**
         * This onFailure and onFailure(String) both write under "failure:", so await("failure:")
         * matches either one.
         */
        @Override
        public void onFailure(int code, String msg) {
            log.add("failure:" + code + ":" + msg);
        }

        @Override
        public void onLoginSuccess(String uid, String token) {
            log.add("login:" + uid);
        }

        @Override
        public void onLoginFailure(int code, String msg) {
            log.add("loginFailure:" + code + ":" + msg);
        }

        @Override
        public void onLogoutSuccess() {
            log.add("logoutSuccess");
        }

        @Override
        public void onSuccess(PayResult payResult) {
            log.add("paid");
        }

        @Override
        public void onGameExit() {
            log.add("gameExit");
        }

        @Override
        public void checkUpdateSucc(int state) {
            log.add("state:" + state);
        }

        /**
         * Progress and download success add no line, so tests cannot wait on them.
         */
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onDownloadSuccess() {
        }

        @Override
        public void onMergeSuccess(String newApkPath) {
            log.add("merged:" + newApkPath);
        }

        @Override
        public void onFailure(String errorMsg) {
            log.add("failure:" + errorMsg);
        }

        @Override
        public void uploadTime(long time) {
            log.add("time:" + time);
        }
    }
}
