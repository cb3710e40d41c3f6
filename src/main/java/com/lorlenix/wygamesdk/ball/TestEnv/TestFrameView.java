/*
 * Adds a small overlay to the top end corner of the current activity. It shows the localized
 * "wy_env_test" label and, on the next line, AppState.roleInfoText as it stands when add() runs.
 * The text is set only once, in add(), and get() returns a new instance on every call.
 */
package com.lorlenix.wygamesdk.ball.TestEnv;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.config.AppState;
import com.lorlenix.wygamesdk.utils.ResourceUtil;
import com.lorlenix.wygamesdk.view.BaseFrameView;

/**
 * The test environment's overlay: the environment's name and the last reported role.
 */
public class TestFrameView extends BaseFrameView {

    public static TestFrameView get() {
        return new TestFrameView();
    }

    public TestFrameView add() {
        attach(inflate(currentActivity(), "wy_test_view"),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        ((TextView) find("wy_test_text")).setText(ResourceUtil.getString(ResourceUtil.getId("wy_env_test", "string")) + "\n" + AppState.roleInfoText);
        return this;
    }
}
