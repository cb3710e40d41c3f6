/*
 * Sends one BaseRequest through OkHttpUtil off the main thread and reports the result to an
 * IResponse on the main thread. onStart runs before the post. doInBackground never throws; it
 * returns either the parsed object or a ValroVanFusionException, and onPostExecute dispatches on
 * that type. A cancelable task drops the result once its activity is finishing.
 */
package com.valrovan.sdk.oknet;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.valrovan.sdk.common.BaseAsyncTask;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.sdk.exception.ValroVanFusionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a request through OkHttpUtil in the background. A reply whose ret is 0 is parsed into T
 * and handed to onComplete; any other ret, or a failure, reaches onError.
 */
public class OkHttpAsyncTask<T> extends BaseAsyncTask<BaseRequest, Void, Object> {
    private static final Gson GSON = new Gson();
    private final IResponse<T> mResponse;
    private final Class<T> mClass;
    /**
     * True by default, so results to a finishing activity are dropped unless setCancelAble(false)
     * is called.
     */
    private boolean mCancelAble = true;

    public OkHttpAsyncTask(IResponse<T> response, Class<T> cls, Context context) {
        super(context);
        mResponse = response;
        mClass = cls;
    }

    /**
     * A cancelable request's result is dropped once its activity is finishing.
     */
    public void setCancelAble(boolean cancelAble) {
        mCancelAble = cancelAble;
    }

    @Override
    protected void onPreExecute() {
        mResponse.onStart();
    }

    @Override
    protected Object doInBackground(BaseRequest... requests) {
        try {
            // Only the first request is sent; any further ones passed to execute are ignored.
            String content = OkHttpUtil.getInstance(context).doPost(requests[0]);
            JSONObject obj = new JSONObject(content);
            // A reply without ret makes getInt throw, which ends as a parse error; a missing msg
            // becomes an empty message.
            if (obj.getInt("ret") != 0) {
                return new ValroVanFusionException(obj.getInt("ret"), obj.optString("msg"));
            }
            // Gson parses the whole reply, ret and msg included, so callers using JsonObject.class
            // read data themselves.
            return GSON.fromJson(content, mClass);
        } catch (ValroVanFusionException e) {
            // Failures raised by OkHttpUtil are passed on unchanged as the result.
            return e;
        } catch (JSONException | JsonParseException e) {
            return new ParseJsonException(-101, Constant.Message.HTTP_JSON_ERROR, null, e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        // A non-Activity context never drops results.
        if (mCancelAble && context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (result instanceof ValroVanFusionException) {
            mResponse.onError((ValroVanFusionException) result);
        } else {
            mResponse.onComplete((T) result);
        }
    }
}
