/*
 * Decides whether to show the protocol dialog, and keeps the protocol version and an update switch
 * in the "protocol" preferences file. showProtocol builds one request URL per configured host. It
 * opens ProtocolDialogActivity when the switch is on or no version was ever stored, and otherwise
 * reports agreement at once. saveRemoteVersion compares a server-supplied version with the stored
 * one to set that switch.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.valrovan.activity.ProtocolDialogActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class ProtocolManager {
    private static final String PROTOCOL_VERSION = "protocol_version";
    private static final String EXTRA_VERSION = "extra_version";
    private static final String EXTRA_URL = "extra_url";
    private static final String UPDATE_PROTOCOL = "update_protocol";
    /**
     * Returned when no version is stored; showProtocol treats it as a first run and shows the
     * dialog.
     */
    private static final String DEFAULT = "default";
    private static ProtocolManager sInstance = null;

    public interface OnCloseListener {
        void onClose();

        void onAgree();
    }

    public static synchronized ProtocolManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProtocolManager();
        }
        return sInstance;
    }

    /**
     * onCloseListener must be non-null because both branches call it; skipping the dialog counts
     * as agreement.
     */
    public void showProtocol(final Activity activity, final String appId, final String ad, final OnCloseListener onCloseListener) {
        List<String> urls = new ArrayList<>();
        for (HostList.Host host : Constant.Api.getHosts()) {
            // appId and ad are appended as given, without URL encoding.
            urls.add(host.url + "/api/config/getprotocol?appid=" + appId + "&ad=" + ad);
        }
        if (getIsUpdate(activity) || DEFAULT.equals(getOldVersion(activity))) {
            ProtocolDialogActivity.showProtocolDialog(activity, urls, new ProtocolDialogActivity.OnCloseListener() {
                @Override
                public void onClose() {
                    onCloseListener.onClose();
                }

                @Override
                public void onAgree() {
                    onCloseListener.onAgree();
                }
            });
        } else {
            onCloseListener.onAgree();
        }

    }

    public void saveRemoteVersion(Context context, String version) {
        PreferencesHelper preferencesHelper = new PreferencesHelper(context, "protocol");
        //如果本地版本和远端版本不同,并且本地不是初始值的话，更新开关会打开
        if (!version.equals(getOldVersion(context)) && !DEFAULT.equals(getOldVersion(context))) {
            preferencesHelper.setBoolean(UPDATE_PROTOCOL, true);
        } else {
            preferencesHelper.setBoolean(UPDATE_PROTOCOL, false);
        }
        preferencesHelper.setString(PROTOCOL_VERSION, version);
    }

    public String getOldVersion(Context context) {
        PreferencesHelper preferencesHelper = new PreferencesHelper(context, "protocol");
        return preferencesHelper.getString(PROTOCOL_VERSION, DEFAULT);
    }

    public boolean getIsUpdate (Context context) {
        PreferencesHelper preferencesHelper = new PreferencesHelper(context, "protocol");
        return preferencesHelper.getBoolean(UPDATE_PROTOCOL, false);
    }

}
