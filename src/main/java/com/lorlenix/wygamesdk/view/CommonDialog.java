/*
 * Confirm dialog built with chained setters and then shown. The title and button labels are read
 * only in onCreate, which runs on the first show, so they must be set before that; later setter
 * calls do not change the views. Both buttons go to onClick, which tells the listener whether
 * confirm was pressed by comparing the clicked view's id with the confirm id. Nothing here
 * dismisses the dialog, so the listener has to do it.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResourceUtil;

/**
 * A confirm dialog: title, content, and confirm and cancel buttons reported to OnCloseListener.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    private final String content;
    private final OnCloseListener listener;
    private String title;
    private String positiveName;
    private String negativeName;

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean isConfirm);
    }

    /**
     * When cancelable is false the back key does not close the dialog and only the listener's
     * handling can end it.
     */
    public CommonDialog(Context context, boolean cancelable, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        setCancelable(cancelable);
        this.content = content;
        this.listener = listener;
    }

    /**
     * Returns this so calls chain; a title left null shows as empty text.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommonDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and views are looked up by resource name through ResourceUtil, so the layout must
        // define all four of these ids.
        setContentView(ResourceUtil.getId("wy_common_dialog", "layout"));
        ((TextView) findViewById(ResourceUtil.getId("wy_dialog_title", "id"))).setText(title);
        ((TextView) findViewById(ResourceUtil.getId("wy_dialog_content", "id"))).setText(content);
        TextView confirm = (TextView) findViewById(ResourceUtil.getId("wy_dialog_confirm", "id"));
        TextView cancel = (TextView) findViewById(ResourceUtil.getId("wy_dialog_cancel", "id"));
        confirm.setText(positiveName);
        cancel.setText(negativeName);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Any click whose view is not the confirm view counts as cancel; with a null listener
            // both buttons do nothing.
            listener.onClick(this, v.getId() == ResourceUtil.getId("wy_dialog_confirm", "id"));
        }
    }
}
