/*
 * Sends the SDK's form-encoded POST requests to a list of hosts, moving on to the next host when
 * one fails, and returns the "data" string from a signed JSON reply. One instance per process
 * holds a base OkHttpClient plus the WebView user agent and device language; these are captured by
 * the first getInstance call. The public doPost starts from the host that last answered, sharing
 * that index across all callers, and calls the per-host doPost. The per-host doPost builds a
 * client with that host's timeouts and optional LNHost header, then checks the reply's "sig" field
 * against getSignStr.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;
import android.os.Build;
import android.util.Pair;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.Md5Util;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";
    private static OkHttpUtil sInstance;
    public static final MediaType formReq = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Index of the host that last returned a result; the next public doPost call tries this host
     * first.
     */
    private static int sHostPolling = 0;
    private String mUserAgent = "Android/%s %s/%s LnSdk/%s NetType/%s";
    private String mAcceptLanguage;
    /**
     * Read once per instance; if the list is empty, the public doPost loop never runs and throws
     * the default -99 exception.
     */
    private List<HostList.Host> hosts = Constant.Api.getHosts();

    private boolean download = false;
    private OkHttpClient client;

    private OkHttpUtil(Context context) {
        client = new OkHttpClient();
        String deviceProduct = AndroidUtil.getDeviceProduct(context);
        try {
            deviceProduct = URLEncoder.encode(deviceProduct, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // From API 17 the user agent comes from the static WebSettings call; older versions
        // construct a WebView just to read its user agent string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mUserAgent = WebSettings.getDefaultUserAgent(context);
        } else {
            mUserAgent = new WebView(context).getSettings().getUserAgentString();
        }

        mAcceptLanguage = AndroidUtil.getLanguage();
    }

    /**
     * Synchronized so that concurrent first calls create one instance; only the Context of the
     * first call is used.
     */
    public static synchronized OkHttpUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttpUtil(context);
        }

        return sInstance;
    }

    public String doPost(BaseRequest baseRequest) throws HttpAccessException, ParseJsonException {
        Pair<Boolean, String> pair;
        HttpAccessException exception = new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
        for (int i = 0; i < hosts.size(); i++) {
            // Rotates through the hosts starting at the last good one, e.g. with 3 hosts and
            // sHostPolling 2 it tries 2, 0, then 1.
            int host = (sHostPolling + i) % hosts.size();
            try {
                pair = doPost(baseRequest, hosts.get(host));
                // A true flag ends failover and makes this host the next starting point; a
                // ParseJsonException is not caught here, so it stops the loop at once without
                // trying other hosts.
                if (pair.first) {
                    sHostPolling = host;
                    return pair.second;
                }
            } catch (HttpAccessException e) {
                // Keeps the latest failure, so the exception finally thrown belongs to the last
                // host tried.
                exception = e;
                e.printStackTrace();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    // Restores the interrupt flag and stops failover; the last recorded exception
                    // is then thrown.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        throw exception;
    }

    private Pair<Boolean, String> doPost(BaseRequest baseRequest, final HostList.Host host)
            throws HttpAccessException, ParseJsonException {
        String postBody = baseRequest.getHttpPostContent();
        LogUtil.Network.i("OkHttpUtil-header", "User-Agent = " + mUserAgent +
                "; " + "Accept-Language = " + mAcceptLanguage);
        LogUtil.Network.i("OkHttpUtil-post", postBody + ", " + host.url + baseRequest.getApiUrl());

        RequestBody body = RequestBody.create(formReq, postBody);
        Request request = new Request.Builder()
                .url(host.url + baseRequest.getApiUrl())
                .header("User-Agent", mUserAgent)
                .header("Accept-Language", mAcceptLanguage)
                .header("ACCEPT_LANGUAGE", mAcceptLanguage)
                .post(body)
                .build();
        // newBuilder shares the base client's connection pool and dispatcher; connect timeout is
        // twice the read timeout, e.g. host.timeout 10 gives 10 s read and 20 s connect.
        OkHttpClient.Builder clientBuilder = client.newBuilder()
                .readTimeout(host.timeout, TimeUnit.SECONDS)
                .connectTimeout(host.timeout * 2, TimeUnit.SECONDS);
        OkHttpClient client;
        // The interceptor is added only for a non-empty lnHost and adds the LNHost header to each
        // request made by this derived client.
        if (host.lnHost != null && !"".equals(host.lnHost)) {
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    Request requestWithHeaders = originalRequest.newBuilder().addHeader("LNHost", host.lnHost).build();
                    return chain.proceed(requestWithHeaders);
                }
            });
        }
        client = clientBuilder.build();

        IOException ioException = null;
        // These flags record how far the call got, and the code after the catch uses them to
        // choose the error message.
        boolean connSuccess = false;
        boolean httpSuccess = false;
        String responseBody = "";
        try {
            // execute blocks the calling thread until a reply arrives or a timeout occurs.
            Response response = client.newCall(request).execute();
            connSuccess = true;
            if (response.isSuccessful()) {
                // Reading the body consumes it, and an IOException here leaves connSuccess true
                // and httpSuccess false.
                responseBody = response.body().string();
                httpSuccess = true;
                JSONObject obj = new JSONObject(responseBody);
                // A missing "sig", "data" or "mode" key raises JSONException, which becomes
                // ParseJsonException below.
                if (obj.get("sig").equals(getSignStr(obj))) {
                    String content = obj.getString("data");
                    return new Pair<>(true, content);
                } else {
                    // signature mismatch: the data can't be trusted, so the result is a verification failure
                    return new Pair<>(true, "{\"ret\":1,\"msg\":\"\\u9a8c\\u7b7e\\u5931\\u8d25\"}");
                }
            } else {
                // Closes the response before throwing; HttpAccessException is not an IOException,
                // so it skips the catch and reaches the failover loop.
                response.close();
                throw new HttpAccessException(-103, Constant.Message.HTTP_STATUS_ERROR + response.code());
            }
        } catch (IOException e) {
            ioException = e;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParseJsonException(-101, Constant.Message.HTTP_JSON_ERROR,
                    host.url + baseRequest.getApiUrl() + ", " + responseBody, e);
        }

        // Only reached through the IOException catch, because every other path returns or throws,
        // so ioException is set here.
        ioException.printStackTrace();
        if (!connSuccess) {
            throw new HttpAccessException(-103, Constant.Message.HTTP_CONNECT_ERROR,
                    host.url + baseRequest.getApiUrl() + ", " + responseBody, ioException);
        } else if (httpSuccess) {
            throw new HttpAccessException(-103, Constant.Message.HTTP_SERVER_ERROR,
                    host.url + baseRequest.getApiUrl() + ", " + responseBody, ioException);
        } else {
            throw new HttpAccessException(-103, Constant.Message.HTTP_SERVER_ERROR,
                    host.url + baseRequest.getApiUrl() + ", " + responseBody, ioException);
        }
    }

    /**
     * Signs "data" and "mode" in TreeMap key order, e.g. data {"a":1} and mode 2 hash the string
     * data={"a":1}&mode=2&, followed by the app key.
     */
    private String getSignStr(JSONObject obj) throws HttpAccessException, JSONException {
        TreeMap<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("data", obj.getString("data"));
        paramsMap.put("mode", obj.getString("mode"));
        return Md5Util.getMd5(makeUpParamsForSign(paramsMap));
    }

    /**
     * Joins the entries as key=value pairs separated by '&', skips null values, then appends '&'
     * and the app key; a null or empty map yields just "&" plus the key.
     */
    private String makeUpParamsForSign(TreeMap<String, String> params) {
        StringBuilder result = new StringBuilder();
        if (params != null && params.size() != 0) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    result.append(param.getKey()).append("=").append(param.getValue()).append("&");
                }
            }
            // Guards the trim in case every value was null and nothing was appended.
            if (result.length() >= 1) {
                result.deleteCharAt(result.length() - 1);// delete the last '&'
            }
        }
        return result.toString() + "&" + FusionSdkContext.fusionAppKey;
    }

}
