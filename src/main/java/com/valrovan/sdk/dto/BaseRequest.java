/*
 * Collects the parameters of a form post to the fusion server. A TreeMap keeps the keys sorted, so
 * getHttpPostContent always emits them in key order, and putting a key again keeps only its last
 * value.
 */
package com.valrovan.sdk.dto;

import android.net.Uri;

import java.util.Map;
import java.util.TreeMap;

/**
 * A form post to the fusion server: the API path and its parameters.
 */
public class BaseRequest {
    private final String apiUrl;
    private final Map<String, String> params = new TreeMap<>();

    public BaseRequest(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public BaseRequest put(String key, String value) {
        // A null value is stored as an empty string so that encoding never meets null, e.g.
        // put("ad", null) posts "ad=".
        params.put(key, value == null ? "" : value);
        return this;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getHttpPostContent() {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The separator goes only between pairs; an empty map yields an empty string.
            if (content.length() > 0) {
                content.append('&');
            }
            // Uri.encode percent-encodes both sides, e.g. key "a b" with value "x&y" becomes
            // "a%20b=x%26y".
            content.append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
        }
        return content.toString();
    }
}
