/*
 * Tests AppUpdateManager's full and patch update checks, CommentManager's reading of the APK zip
 * comment, and OnlineTimeTask's timer. @Before fills FusionSdkContext directly, leaves the fusion
 * server as the only host, and makes Events the update callback. Update tests then set fields on
 * the shared fusion server to shape its answer. They follow the result through Events lines and
 * the activity the check starts. The patch test runs a bsdiff program and needs it on the PATH.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valrovan.activity.DiffUpdateDialogActivity;
import com.valrovan.activity.UpdateDialogActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.logic.AppUpdateManager;
import com.valrovan.sdk.logic.CommentManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.util.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Full and patch updates, the APK comment, online time.
 */
public class UpdateTest extends SdkTestBase {
    private final AppUpdateManager updates = AppUpdateManager.getInstance();

    @Before
    public void fusionInitDone() {
        // Gives the update code an app id, key and init result without running init.
        FusionSdkContext.appId = "vv_app";
        FusionSdkContext.fusionAppKey = APP_KEY;
        // A new InitResult each test, so that is_update or is_diff_update set by one test does not
        // reach the next.
        FusionSdkContext.initResult = new FusionSdkContext.InitResult();
        Constant.Api.getHosts().clear();
        Constant.Api.getHosts().add(new HostList.Host(fusion.url(), 5, null));
        updates.setUpdateCallback(events);
    }

    /**
     * Points ApplicationInfo.sourceDir at the written file, so code that reads the installed APK
     * path reads these bytes.
     */
    private File installedApk(byte[] content) throws Exception {
        File apk = new File(activity.getCacheDir(), "installed.apk");
        Files.write(apk.toPath(), content);
        activity.getApplicationInfo().sourceDir = apk.getPath();
        return apk;
    }

    private String md5(File file) throws Exception {
        // Signum 1 makes the digest positive, and %032x pads with leading zeros. A digest
        // beginning with byte 0x0f would otherwise print only 31 digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
    }

    /**
     * First check: the host is a prefix that does not work, and the check must make exactly two
     * requests and then show UPDATE_CHECK_FAIL. The check after that gives state 2 with the
     * server's title. A forced update gives state 3 with no negative button.
     */
    @Test
    public void fullUpdateRetriesAFailedCheckThenShowsTheNotice() throws Exception {
        fusion.updateVersion = 2;
        fusion.updateTitle = "新版本 2.0";
        fusion.updateUrl = fusion.url() + "/app.apk";
        FusionSdkContext.initResult.is_update = "1";
        // Every request now goes under /down/, which is what requests(fusion, "/down/", "")
        // counts.
        Constant.Api.getHosts().set(0, new HostList.Host(fusion.url() + "/down", 5, null));
        updates.checkUpdate(activity);
        await(new Condition() {
            @Override
            public boolean holds() {
                return requests(fusion, "/down/", "") == 2;
            }
        });
        // About 4 more seconds of pumping (200 × 20 ms), to show that no third request follows the
        // two already seen.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, requests(fusion, "/down/", ""));
        assertEquals(Constant.Message.UPDATE_CHECK_FAIL, ShadowToast.getTextOfLatestToast());
        Constant.Api.getHosts().set(0, new HostList.Host(fusion.url(), 5, null));
        updates.checkUpdate(activity);
        events.await("state:2");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup();
        assertEquals("新版本 2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        fusion.updateForced = true;
        // Reset before the forced check. The test relies on this to get the server's new forced
        // answer.
        FusionSdkContext.checkUpdateRsp = null;
        events.log.clear();
        updates.checkUpdate(activity);
        events.await("state:3");
        Robolectric.buildActivity(UpdateDialogActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    /**
     * Makes a real bsdiff patch between two byte arrays, serves it, and expects the patch route.
     * That means a DiffUpdateDialogActivity with url and md5 extras, then a merge whose output
     * matches the new file's MD5. A wrong MD5 must fail with UPDATE_PATCH_FAIL.
     */
    @Test
    public void patchUpdateIsDownloadedAndMergedByTheNativeLibrary() throws Exception {
        // Seed 7 makes the random content the same on every run.
        byte[] oldBytes = new byte[40000];
        new Random(7).nextBytes(oldBytes);
        byte[] newBytes = new byte[45000];
        System.arraycopy(oldBytes, 0, newBytes, 0, oldBytes.length);
        // The new array is the old one followed by 5000 zero bytes, with every 997th byte from
        // index 100 flipped. That is 46 bytes (indexes 100 to 44965), 5 of them in the appended
        // tail.
        for (int i = 100; i < newBytes.length; i += 997) {
            newBytes[i] ^= 0x5a;
        }
        File oldApk = installedApk(oldBytes);
        File newApk = new File(activity.getCacheDir(), "new.apk");
        Files.write(newApk.toPath(), newBytes);
        File patch = new File(activity.getCacheDir(), "app.patch");
        // Exit code 0 from bsdiff means the patch file was written.
        assertEquals(0, new ProcessBuilder("bsdiff", oldApk.getPath(), newApk.getPath(), patch.getPath()).start().waitFor());
        fusion.patchVersion = 2;
        fusion.patchOldMd5 = md5(oldApk);
        fusion.patchNewMd5 = md5(newApk);
        fusion.patchUrl = fusion.putFile("app.patch", Files.readAllBytes(patch.toPath()));
        FusionSdkContext.initResult.is_diff_update = "1";

        updates.checkUpdate(activity);
        events.await("state:2");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiffUpdateDialogActivity.class.getName(), intent.getComponent().getClassName());

        updates.downloadAndMerge(activity, intent.getStringExtra("url"), intent.getStringExtra("md5"), events);
        String merged = events.await("merged:").substring("merged:".length());
        assertTrue(Md5Util.checkMd5(new File(merged), fusion.patchNewMd5));

        // The file is the same but the MD5 is one that does not match, so the merge must report
        // failure rather than "merged:".
        updates.downloadAndMerge(activity, fusion.patchUrl, "0123456789abcdef0123456789abcdef", events);
        assertEquals("failure:" + Constant.Message.UPDATE_PATCH_FAIL, events.await("failure:"));
    }

    /**
     * For each comment, writes a one-entry zip with that comment and expects the following. A
     * comment starting with a NUL char is valid and gives "ch01". A plain comment is invalid and
     * gives "".
     */
    @Test
    public void apkCommentGivesTheChannelContent() throws Exception {
        File apk = new File(activity.getCacheDir(), "comment.apk");
        for (String comment : new String[]{"\0@ln{ch01}" + (char) 4 + "@ln", "plain comment"}) {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.write(1);
                zip.closeEntry();
                zip.setComment(comment);
            }
            activity.getApplicationInfo().sourceDir = apk.getPath();
            // Clears the singleton so getsInstance reads the new file rather than returning the
            // manager built for the previous pass.
            setStatic(CommentManager.class, "sInstance", null);
            CommentManager manager = CommentManager.getsInstance(activity);
            assertEquals(comment.startsWith("\0"), manager.isValid());
            assertEquals(comment.startsWith("\0") ? "ch01" : "", manager.getCommentContent());
        }
    }

    /**
     * start must log "time:1" before it returns, since it is checked straight away. After pause,
     * the line count must hold still. resume must bring more lines, and exit must log one more
     * even while paused.
     */
    @Test
    public void onlineTimerCountsAndStopsWhilePaused() throws Exception {
        OnlineTimeTask.start(activity, 1, events);
        assertEquals("[time:1]", events.log.toString());
        await(new Condition() {
            @Override
            public boolean holds() {
                return events.log.size() == 2;
            }
        });
        OnlineTimeTask.pause();
        // Lets anything already under way before pause settle before the count is taken.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        int counted = events.log.size();
        Thread.sleep(2200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(counted, events.log.size());
        OnlineTimeTask.resume();
        await(new Condition() {
            @Override
            public boolean holds() {
                return events.log.size() > counted;
            }
        });
        OnlineTimeTask.pause();
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        final int beforeExit = events.log.size();
        // The timer is paused here, yet exit is still expected to add a line.
        OnlineTimeTask.exit();
        await(new Condition() {
            @Override
            public boolean holds() {
                return events.log.size() > beforeExit;
            }
        });
    }
}
