/*
 * Shows a pushed marquee line. add inflates the wy_marquee layout from the current activity and
 * pins it full width to the top. It fills the text, size and colors from the message's strings and
 * makes a tap open jumpUrl.
 */
package com.lorlenix.wygamesdk.subscribe.Marquee;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.view.BaseFrameView;

/**
 * A pushed marquee: one scrolling line at the top of the game's screen; a tap opens its link.
 */
public class MarqueeFrameView extends BaseFrameView {

    /**
     * Returns a new instance on each call, not a shared one.
     */
    public static MarqueeFrameView get() {
        return new MarqueeFrameView();
    }

    public MarqueeFrameView add(final Context context, String id, String title, String content, final String jumpUrl, String transType,
                                String textSize, String textColor, String imgUrl,
                                boolean isShow, String bgColor, String fontReverse) {
        attach(inflate(currentActivity(), "wy_marquee"),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        TextView text = (TextView) find("wy_marquee_text");
        text.setText(content);
        // Size and colors are parsed strictly: a non-numeric size or an unknown color string
        // throws here.
        text.setTextSize(Float.parseFloat(textSize));
        text.setTextColor(Color.parseColor(textColor));
        text.setBackgroundColor(Color.parseColor(bgColor));
        // A TextView marquee scrolls only while the view is selected.
        text.setSelected(true);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(context, jumpUrl);
            }
        });
        mView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return this;
    }
}
