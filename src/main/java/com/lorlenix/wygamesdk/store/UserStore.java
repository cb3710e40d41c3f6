package com.lorlenix.wygamesdk.store;

import com.google.gson.JsonObject;
import com.lorlenix.wygamesdk.utils.PreferenceUtil;

/**
 * Keeps the logged-in accounts in preferences: each under "wy_user_" plus its id, and the last
 * one's id under "wy_last_user".
 */
public class UserStore {
    public static void saveUser(String id, String name, String password, String token, String loginType, String extra) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("name", name);
        user.addProperty("password", password);
        user.addProperty("token", token);
        user.addProperty("login_type", loginType);
        user.addProperty("extra", extra);
        PreferenceUtil.getInstance().putString("wy_user_" + id, user.toString());
        PreferenceUtil.getInstance().putString("wy_last_user", id);
    }
}
