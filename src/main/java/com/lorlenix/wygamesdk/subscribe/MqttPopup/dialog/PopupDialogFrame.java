/*
 * Shows the pushed popup as a dialog instead of an attached view, reusing
 * PopupFrameView.createView. A tap on the image dismisses the dialog and passes jumpUrl to
 * onSuccess. The close button, or the shade when isShade is set, dismisses it and calls onFail
 * with "close".
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameView;
import com.lorlenix.wygamesdk.utils.ResourceUtil;

/**
 * The popup as a dialog: a tap reports jumpUrl through onSuccess, a close reports "close"
 * through onFail.
 */
public class PopupDialogFrame {
    /**
     * Kept so that onRemove can dismiss the dialog shown last.
     */
    private Dialog dialog;

    public void showPopupDialog(Activity activity, int width, int height, String imgUrl, final boolean isShade, boolean shadeAlpha,
                                boolean isClose, final String jumpUrl, boolean close_docker, String gameId, final IResult<String> callback) {
        dialog = new Dialog(activity, ResourceUtil.getId("wy_my_dialog", "style"));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the callback sees it already
                // gone.
                onRemove();
                callback.onFail("close");
            }
        };
        View view = PopupFrameView.createView(activity, width, height, imgUrl, shadeAlpha, isClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemove();
                callback.onSuccess(jumpUrl);
            }
        }, close);
        if (isShade) {
            view.setOnClickListener(close);
        }
        dialog.setContentView(view);
        dialog.show();
    }

    public void onRemove() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
