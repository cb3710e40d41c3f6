/*
 * Activity that only hosts a non-cancelable AlertDialog for a patch update. showDiffUpdateDialog
 * packs the new APK's md5, the patch url, the version text and the force flag into the intent, and
 * onCreate reads them back, showing the version as the message. The update button calls
 * downloadAndMerge, which shows a horizontal ProgressDialog driven by AppUpdateManager's callback.
 * A successful merge opens the new APK for install and finishes; a failure shows the error as a
 * toast and finishes.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.valrovan.sdk.R;
import com.valrovan.sdk.logic.AppUpdateManager;

import java.io.File;

/**
 * The patch update notice: its update button downloads the patch with progress, merges the new
 * APK and opens it for install; a cancel button unless the update is forced.
 */
public class DiffUpdateDialogActivity extends Activity {

    public static void showDiffUpdateDialog(Context context, String md5New, String url, String version, boolean force) {
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity Context; the extra keys must
        // match the ones onCreate reads.
        context.startActivity(new Intent(context, DiffUpdateDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("md5", md5New).putExtra("url", url).putExtra("version", version).putExtra("force", force));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // setCancelable(false) keeps the back key from closing the dialog, so only the buttons end
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(R.string.vr_diff_update_title).setMessage(intent.getStringExtra("version"))
                .setPositiveButton(R.string.vr_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The md5 handed on is the md5New given to showDiffUpdateDialog.
                        downloadAndMerge(intent.getStringExtra("url"), intent.getStringExtra("md5"));
                    }
                });
        // A missing force extra counts as false, so the cancel button is shown; when forced,
        // update is the only choice.
        if (!intent.getBooleanExtra("force", false)) {
            builder.setNegativeButton(R.string.vr_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        builder.show();
    }

    private void downloadAndMerge(String url, String md5) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);
        // The maximum of 100 matches the percent values from onProgress, e.g. percent 40 fills 40
        // of 100.
        progress.setMax(100);
        progress.show();
        AppUpdateManager.getInstance().downloadAndMerge(this, url, md5, new AppUpdateManager.ApkDownloadCallback() {
            @Override
            public void onProgress(final int percent) {
                // onProgress and onFailure post their UI work to the main thread, while
                // onMergeSuccess touches the dialog and starts the installer directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setProgress(percent);
                    }
                });
            }

            @Override
            public void onDownloadSuccess() {
            }

            @Override
            public void onMergeSuccess(String newApkPath) {
                progress.dismiss();
                // The package-archive MIME type makes the system installer handle the merged file.
                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(newApkPath)),
                        "application/vnd.android.package-archive"));
                finish();
            }

            @Override
            public void onFailure(final String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        // The activity's own context is used for the toast, and finishing
                        // afterward leaves the update undone.
                        Toast.makeText(DiffUpdateDialogActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }
}
