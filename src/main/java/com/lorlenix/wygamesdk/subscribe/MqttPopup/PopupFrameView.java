/*
 * Shows a pushed image popup over the current activity. createView builds the content: a
 * full-screen layer, dark-tinted or transparent, with the image centered at the given pixel size,
 * an optional close button, and an image fetched on its own thread. add wires that content so a
 * tap on the image opens jumpUrl and closes the popup. The close button, or a tap on the layer
 * when isShade is set, only closes it. PopupDialogFrame reuses createView for its dialog.
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorlenix.wygamesdk.utils.LogUtil2;
import com.lorlenix.wygamesdk.utils.ResourceUtil;
import com.lorlenix.wygamesdk.view.BaseFrameView;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * A pushed popup: the image from imgUrl at the given size, over a shade when asked, with a close
 * button when asked; a tap on the image opens jumpUrl.
 */
public class PopupFrameView extends BaseFrameView {
    /**
     * One client serves every popup's image download, so its connections are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static PopupFrameView get() {
        return new PopupFrameView();
    }

    public PopupFrameView add(int width, int height, String imgUrl, final boolean isShade, boolean shadeAlpha,
                              boolean isClose, final String jumpUrl, boolean close_docker) {
        // Taken once, so the tap opens the link from the same activity the popup was added to.
        final Context context = currentActivity();
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        };
        View view = createView(context, width, height, imgUrl, shadeAlpha, isClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(context, jumpUrl);
                remove();
            }
        }, close);
        // The image's own listener consumes taps on the image, so only taps on the layer around it
        // reach this one.
        if (isShade) {
            view.setOnClickListener(close);
        }
        attach(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void remove(boolean isRemove) {
        remove();
    }

    /**
     * The popup's view (layout wy_popup); the image loads in the background.
     */
    public static View createView(Context context, int width, int height, final String imgUrl, boolean shadeAlpha, boolean isClose,
                                  View.OnClickListener onTap, View.OnClickListener onClose) {
        View view = inflate(context, "wy_popup");
        view.setBackgroundColor(shadeAlpha ? Color.parseColor("#99000000") : Color.TRANSPARENT);
        final ImageView image = (ImageView) view.findViewById(ResourceUtil.getId("wy_popup_image", "id"));
        // Width and height are raw pixels, not dp.
        image.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        image.setOnClickListener(onTap);
        View close = view.findViewById(ResourceUtil.getId("wy_popup_close", "id"));
        close.setVisibility(isClose ? View.VISIBLE : View.GONE);
        close.setOnClickListener(onClose);
        // The download runs off the main thread, because Android forbids network calls there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = CLIENT.newCall(new Request.Builder().url(imgUrl).build()).execute().body().bytes();
                    // decodeByteArray gives null for bytes that are not an image, which leaves the
                    // view empty.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // The bitmap is set back on the main thread, the only thread allowed to touch
                    // the ImageView.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, such as a bad URL or a failed request, is only logged; the
                    // popup stays up without an image.
                    LogUtil2.error("popup image: " + e);
                }
            }
        }).start();
        return view;
    }
}
