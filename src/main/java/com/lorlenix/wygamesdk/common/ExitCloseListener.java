/*
 * Confirm handler for an exit dialog. On confirm it records the time, and only when WyGame has an
 * exit listener does it notify the game, call showTestView, run the channel exit, disconnect MQTT,
 * finish activities and kill the process. Cancel, or confirm with no listener, only dismisses the
 * dialog.
 */
package com.lorlenix.wygamesdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Process;

import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.ReportUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtil;
import com.lorlenix.wygamesdk.view.CommonDialog;
import com.lorlenix.wygamesdk.view.WyActivityManager;

final class ExitCloseListener implements CommonDialog.OnCloseListener {
    final Activity activity;

    ExitCloseListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(Dialog dialog, boolean isConfirm) {
        if (isConfirm) {
            ReportUtil.record("", String.valueOf(System.currentTimeMillis()));
            if (WyGame.sOnExitListener != null) {
                WyGame.sOnExitListener.onExit();
                CommonManager.showTestView();
                FusionUtil.getInstance().exitGame(activity);
                WyMqttService.getInstance().disconnect();
                WyActivityManager.getInstance().appExit(ResourceUtil.getContext());
                Process.killProcess(Process.myPid());
            }
        }
        // killProcess ends execution, so this dismiss runs only on the paths that do not exit.
        dialog.dismiss();
    }
}
