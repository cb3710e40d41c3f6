/*
 * Wraps the float-ball layout as a BaseFrameView overlay. get() makes a new instance, and add()
 * inflates "wy_float_ball" into the current activity and attaches it at the start edge, centred
 * vertically. setVisibility and floatBallNotification then work on the view that add() attached.
 */
package com.lorlenix.wygamesdk.ball;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.view.BaseFrameView;

/**
 * The float ball on the game's screen, with a line for pushed notices.
 */
public class FloatingView extends BaseFrameView {

    public static FloatingView get() {
        // Each call returns a new object; nothing is cached.
        return new FloatingView();
    }

    public FloatingView add() {
        attach(inflate(currentActivity(), "wy_float_ball"),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        return this;
    }

    public void setVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden ball takes no layout space.
        mView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void floatBallNotification(String title, String desc) {
        TextView notice = (TextView) find("wy_float_ball_notice");
        // The title and desc are joined with a full-width colon, and a null part shows as "null".
        // The notice line is shown whenever text is set.
        notice.setText(title + "：" + desc);
        notice.setVisibility(View.VISIBLE);
    }
}
