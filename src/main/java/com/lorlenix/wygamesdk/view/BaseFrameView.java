/*
 * Base for overlay views that the SDK adds to the content frame of the current activity.
 * Subclasses inflate a layout by its resource name and pass the view to attach, which first
 * removes the view attached before, keeps the new one in mView and adds it to the
 * android.R.id.content frame of the activity chosen by currentActivity. find searches inside
 * mView, so it needs attach (or a set mView) first. openUrl hands a URL to whichever app handles
 * ACTION_VIEW.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.common.CommonManager;
import com.lorlenix.wygamesdk.utils.LogUtil2;
import com.lorlenix.wygamesdk.utils.ResourceUtil;

/**
 * A view that the SDK lays over the current activity's content (float ball, test overlay,
 * marquee, popup).
 */
public abstract class BaseFrameView {
    protected View mView;

    /**
     * Prefers CommonManager.currentActivity and falls back to the last activity kept by
     * WyActivityManager; it is null when neither is set.
     */
    protected static Activity currentActivity() {
        return CommonManager.currentActivity != null ? CommonManager.currentActivity : WyActivityManager.getInstance().getTopActivity();
    }

    protected static View inflate(Context context, String layout) {
        // With a null root the layout's own root layout params are not applied, which is why
        // attach takes explicit FrameLayout params.
        return LayoutInflater.from(context).inflate(ResourceUtil.getId(layout, "layout"), null);
    }

    protected View find(String id) {
        return mView.findViewById(ResourceUtil.getId(id, "id"));
    }

    /**
     * Puts the view on the current activity, in place of the one shown before.
     */
    protected void attach(View view, FrameLayout.LayoutParams params) {
        // remove must run before mView is reassigned because it detaches the old mView; this keeps
        // at most one view of this instance on screen.
        remove();
        mView = view;
        ((ViewGroup) currentActivity().findViewById(android.R.id.content)).addView(view, params);
    }

    public void remove() {
        // Views never attached or already detached are skipped, so calling remove twice does
        // nothing the second time.
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start the viewer; a failure such
            // as no app handling the URL is only logged.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            LogUtil2.error("cannot open " + url);
        }
    }
}
