/*
 * Activity hosting a non-cancelable AlertDialog for a full update. showNoticeDialog puts the
 * title, remark, url and force flag in the intent, and onCreate shows the title and remark. The
 * update button hands the url to whichever app handles ACTION_VIEW and finishes. The cancel
 * button, added only when force is false, just finishes; with force set, update is the only way
 * out.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valrovan.sdk.R;

/**
 * The full update notice: title, remark, an update button that opens the package's URL, and a
 * cancel button unless the update is forced.
 */
public class UpdateDialogActivity extends Activity {

    public static void showNoticeDialog(Context context, String title, String remark, String url, boolean force) {
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity Context; the extra keys must
        // match those read in onCreate.
        context.startActivity(new Intent(context, UpdateDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("title", title).putExtra("remark", remark).putExtra("url", url).putExtra("force", force));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(intent.getStringExtra("title")).setMessage(intent.getStringExtra("remark"))
                .setPositiveButton(R.string.vr_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("url"))));
                        finish();
                    }
                });
        // A missing force extra counts as not forced, so the cancel button appears.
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
}
