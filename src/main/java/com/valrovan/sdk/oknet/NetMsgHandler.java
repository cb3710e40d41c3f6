/*
 * Builds the BaseRequest for each fusion server endpoint; OkHttpAsyncTask sends them. create adds
 * app_id from FusionSdkContext, the package name and the version code, and each builder then adds
 * its own fields on top in the same sorted map.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.dto.BaseRequest;

import java.util.Map;

/**
 * The fusion server's requests. Each carries the app id, the package and its version code.
 */
public class NetMsgHandler {
    private static BaseRequest create(Context context, String apiUrl) {
        // Stays 0 if the app's own package info cannot be found.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // FusionSdkContext.appId is read when the request is built, so a request built before it
        // is set carries its initial value.
        return new BaseRequest(apiUrl).put("app_id", FusionSdkContext.appId)
                .put("package", context.getPackageName()).put("version_code", String.valueOf(versionCode));
    }

    public static BaseRequest createInitRequest(Context context, String ad) {
        return create(context, "/api/init").put("ad", ad);
    }

    /**
     * The channel's login params (ThridPartyPlatform.getLoginParam) as JSON.
     */
    public static BaseRequest createLoginRequest(Context context, String param) {
        return create(context, "/api/user/login").put("param", param);
    }

    /**
     * The game's order: each of its fields is posted as it stands.
     */
    public static BaseRequest createPayRequest(Context context, Map<String, String> order) {
        BaseRequest request = create(context, "/api/pay/order");
        // Order fields go into the same map as the base fields, so an order key named app_id,
        // package or version_code replaces the base value.
        for (Map.Entry<String, String> field : order.entrySet()) {
            request.put(field.getKey(), field.getValue());
        }
        return request;
    }

    public static BaseRequest createAppUpdateCheckRequest(Context context, String netType) {
        return create(context, "/api/update/check").put("net_type", netType);
    }

    public static BaseRequest createAppDiffUpdateCheckRequest(Context context) {
        return create(context, "/api/update/diff");
    }
}
