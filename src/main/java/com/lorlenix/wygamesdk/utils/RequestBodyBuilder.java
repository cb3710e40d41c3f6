/*
 * Builds the JSON request bodies that RetrofitUtils posts. Each builder starts from base(), which
 * copies app_id, uid and token from AppState at call time. It then adds its own fields and sends
 * the object as UTF-8 application/json text. The init body adds the app secret. The login body
 * adds the credentials and an optional nested oauth object. The role, order, order-check and event
 * bodies add the game's data.
 */
package com.lorlenix.wygamesdk.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauth;
import com.lorlenix.wygamesdk.config.AppState;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds the JSON bodies of the game server's requests. Each carries the app id and, once logged
 * in, the uid and token.
 */
public class RequestBodyBuilder {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static RequestBodyBuilder sInstance;

    public static synchronized RequestBodyBuilder getInstance() {
        if (sInstance == null) {
            sInstance = new RequestBodyBuilder();
        }
        return sInstance;
    }

    /**
     * Read afresh on each call, so a body built after login carries the new uid and token.
     */
    private JsonObject base() {
        JsonObject obj = new JsonObject();
        obj.addProperty("app_id", AppState.appId);
        obj.addProperty("uid", AppState.uid);
        obj.addProperty("token", AppState.token);
        return obj;
    }

    private RequestBody body(JsonObject obj) {
        // The whole object becomes one JSON string in the body.
        return RequestBody.create(JSON, obj.toString());
    }

    public RequestBody createInitBody() {
        JsonObject obj = base();
        obj.addProperty("app_secret", AppState.appSecret);
        return body(obj);
    }

    public RequestBody build(RoleInfo roleInfo) {
        JsonObject obj = base();
        // addProperty replaces an existing key, so the role's uid wins over AppState's: with
        // AppState.uid "10" and a role uid "20", the body sends "20".
        obj.addProperty("uid", roleInfo.getUid());
        obj.addProperty("server_id", roleInfo.getGameServerId());
        obj.addProperty("role_id", roleInfo.getRoleId());
        obj.addProperty("role_name", roleInfo.getRoleName());
        obj.addProperty("role_level", roleInfo.getRoleLev());
        obj.addProperty("is_create_role", roleInfo.getIsCreateRole());
        return body(obj);
    }

    public RequestBody createLoginBody(String name, String password, String mobile, String code, String loginType,
                                      String fastLoginKey, String deviceId, String oaid, String extra, ReqLoginOauth oauth) {
        JsonObject obj = base();
        obj.addProperty("name", name);
        obj.addProperty("password", password);
        obj.addProperty("mobile", mobile);
        obj.addProperty("code", code);
        obj.addProperty("login_type", loginType);
        obj.addProperty("fast_login_key", fastLoginKey);
        obj.addProperty("device_id", deviceId);
        obj.addProperty("oaid", oaid);
        obj.addProperty("extra", extra);
        if (oauth != null) {
            // The bean is serialized and parsed back into a JsonElement so that it nests as an
            // object, not as a quoted string. A null oauth leaves the key out.
            obj.add("oauth", JsonParser.parseString(LogUtil2.toJson(oauth)));
        }
        return body(obj);
    }

    public RequestBody createOrderBody(PaymentInfo paymentInfo) {
        JsonObject obj = base();
        // As in build, the payment's uid replaces the one from base().
        obj.addProperty("uid", paymentInfo.getUid());
        obj.addProperty("server_id", paymentInfo.getServerId());
        obj.addProperty("role_id", paymentInfo.getRoleId());
        obj.addProperty("role_name", paymentInfo.getRoleName());
        obj.addProperty("role_level", paymentInfo.getRoleLevel());
        obj.addProperty("subject", paymentInfo.getSubject());
        obj.addProperty("subject_id", paymentInfo.getSubjectId());
        // Fields take the server's key names: getOrderAmount goes out as "amount", getExtraInfo as
        // "extra".
        obj.addProperty("amount", paymentInfo.getOrderAmount());
        obj.addProperty("cp_bill_no", paymentInfo.getCpBillNo());
        obj.addProperty("extra", paymentInfo.getExtraInfo());
        return body(obj);
    }

    public RequestBody createCheckOrderBody(String order) {
        JsonObject obj = base();
        obj.addProperty("order_id", order);
        return body(obj);
    }

    public RequestBody createEventBody(String eventName, String eventTime, String ext1, String ext2, String ext3) {
        JsonObject obj = base();
        obj.addProperty("event", eventName);
        obj.addProperty("time", eventTime);
        obj.addProperty("ext1", ext1);
        obj.addProperty("ext2", ext2);
        obj.addProperty("ext3", ext3);
        return body(obj);
    }
}
