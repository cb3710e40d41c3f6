/*
 * Shows a user agreement page in a WebView with agree and close buttons. showProtocolDialog stores
 * the listener in a static field and passes a copy of the URL list in the intent. onCreate then
 * fetches the URLs in order on a background thread and loads the HTML of the first successful
 * response. Either button finishes the activity and then calls the stored listener, so
 * showProtocolDialog must have set it in this process.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.valrovan.sdk.R;
import com.valrovan.sdk.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The user agreement: the page from the first of its URLs that loads, with agree and close.
 */
public class ProtocolDialogActivity extends Activity {
    private static final String EXTRA_URLS = "urls";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Static so that the listener survives the hop through the intent; each showProtocolDialog
     * call replaces it.
     */
    private static OnCloseListener sListener;

    public interface OnCloseListener {
        void onClose();

        void onAgree();
    }

    public static void showProtocolDialog(Activity activity, List<String> urls, OnCloseListener listener) {
        sListener = listener;
        activity.startActivity(new Intent(activity, ProtocolDialogActivity.class)
                .putStringArrayListExtra(EXTRA_URLS, new ArrayList<>(urls)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vr_protocol);
        // Touches outside the window do not finish the activity, so only the two buttons close it.
        setFinishOnTouchOutside(false);
        final WebView webView = (WebView) findViewById(R.id.vr_protocol_web);
        final List<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        // The blocking execute calls must stay off the main thread; only the final load is posted
        // back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final String url : urls) {
                    // try-with-resources closes each response; a non-success status or an
                    // IOException moves on to the next URL, and if none succeed the WebView stays
                    // empty.
                    try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                        if (response.isSuccessful()) {
                            final String html = response.body().string();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Using the source URL as the base lets relative links and
                                    // resources in the HTML resolve against that page.
                                    webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
                                }
                            });
                            // Stops at the first page that loads.
                            return;
                        }
                    } catch (IOException e) {
                        LogUtil.Network.i("ProtocolDialogActivity", url + ": " + e);
                    }
                }
            }
        }).start();
        findViewById(R.id.vr_protocol_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs before the listener call, so the listener acts after the dialog has
                // been asked to close.
                finish();
                sListener.onAgree();
            }
        });
        findViewById(R.id.vr_protocol_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                sListener.onClose();
            }
        });
    }
}
