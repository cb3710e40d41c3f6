/*
 * Runs ExampleGameActivity under Robolectric against a local game server and fusion server, and
 * answers the screens the SDK opens in a polling loop. It sets up the fusion server to offer an
 * update and passes both server URLs and the key to the game as intent extras. Each pass then
 * drains the main looper and reacts to what the SDK started. It agrees to the protocol once its
 * page has loaded, opens the update screen, confirms any showing exit dialog, and prints and
 * clears the reported role. The loop ends when the game activity finishes or after 60 seconds, and
 * then both servers are stopped.
 */
package com.valrovan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lorlenix.wygamesdk.utils.ResourceUtil;
import com.lorlenix.wygamesdk.view.CommonDialog;
import com.quicksdk.User;
import com.valrovan.activity.ProtocolDialogActivity;
import com.valrovan.activity.UpdateDialogActivity;
import com.valrovan.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubFusionServer;
import stubs.server.StubGameServer;

/**
 * Runs the example game under Robolectric (the host) against the stand-in servers on 127.0.0.1.
 * It plays the host's and the player's part: it opens the screens the SDK starts, agrees to the
 * protocol and confirms the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        StubGameServer game = new StubGameServer();
        // The same key string goes into the "fusion_key" extra below, which the activity passes to
        // the SDK as app_key.
        StubFusionServer fusion = new StubFusionServer("example_key");
        // These fields set what the fusion server offers when asked for updates. The apk URL is
        // built on the server's own base URL.
        fusion.updateVersion = 2;
        fusion.updateTitle = "Version 2.0";
        fusion.updateUrl = fusion.url() + "/example-2.0.apk";
        // The game server URL gets a trailing "/" to match the form AppState.serverUrl is
        // documented to take.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
                .putExtra("game_server", game.url() + "/").putExtra("fusion_hosts", fusion.url()).putExtra("fusion_key", "example_key");
        // setup() runs create, start and resume, so the SDK init from onCreate is already under
        // way when the loop starts.
        Activity gameActivity = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
        // A wall-clock cap of 60 seconds; the loop also stops as soon as the game activity is
        // finishing.
        long end = System.currentTimeMillis() + 60000;
        while (!gameActivity.isFinishing() && System.currentTimeMillis() < end) {
            // idle() runs everything queued on the main looper, which delivers any callbacks
            // posted there since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes one intent from the queue of started activities, so
            // several starts are handled over several passes.
            Intent started = shadowOf(gameActivity).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(ProtocolDialogActivity.class.getName())) {
                Activity protocol = Robolectric.buildActivity(ProtocolDialogActivity.class, started).setup().get();
                WebView page = (WebView) protocol.findViewById(R.id.vr_protocol_web);
                // The agree button is clicked only after the page content has been passed to
                // loadDataWithBaseURL. The looper is drained on each wait so that the load can be
                // delivered.
                while (shadowOf(page).getLastLoadDataWithBaseURL() == null) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                System.out.println("[player] protocol page: " + shadowOf(page).getLastLoadDataWithBaseURL().data + " -> agree");
                protocol.findViewById(R.id.vr_protocol_agree).performClick();
            } else if (started != null && started.getComponent().getClassName().equals(UpdateDialogActivity.class.getName())) {
                // The update screen is only created, with no button clicked. Only the title of the
                // latest alert dialog is printed.
                Robolectric.buildActivity(UpdateDialogActivity.class, started).setup();
                System.out.println("[player] update notice: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            }
            // Every pass scans all dialogs shown so far. The isShowing check keeps an exit dialog
            // that has already been dismissed from being clicked again.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof CommonDialog && dialog.isShowing()) {
                    System.out.println("[player] exit dialog -> confirm");
                    // The confirm button is found by its resource name through ResourceUtil, the
                    // same way the SDK's own dialogs look up ids.
                    dialog.findViewById(ResourceUtil.getId("wy_dialog_confirm", "id")).performClick();
                }
            }
            if (User.getInstance().getGameRoleInfo() != null) {
                System.out.println("[channel stand-in] role reported: " + User.getInstance().getGameRoleInfo().get("GameRoleName")
                        + ", level " + User.getInstance().getGameRoleInfo().get("GameUserLevel"));
                // Clearing the role info after printing means each report is printed once.
                User.getInstance().setGameRoleInfo(gameActivity, null, false);
            }
            // A 20 ms pause between passes gives background work time to move on.
            Thread.sleep(20);
        }
        // isFinishing tells a completed exit flow apart from the timeout.
        System.out.println(gameActivity.isFinishing() ? "[host] the game exited" : "[host] timed out");
        game.stop();
        fusion.stop();
    }
}
