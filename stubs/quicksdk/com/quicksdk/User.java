/*
 * Stand-in for the QuickSDK channel SDK (a sign-in and billing service that cannot be had here):
 * only the members FusionUtil and CommonManager call.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.SharedPreferences;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

/**
 * Login answers a guest account: a uid made once and kept in preferences, a fresh token each
 * login. Logout answers success. setGameRoleInfo keeps what it is given.
 */
public class User {
    private static final User INSTANCE = new User();
    private GameRoleInfo gameRoleInfo;
    private boolean createRole;

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("quicksdk_stub", Activity.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = "guest_" + UUID.randomUUID().toString().substring(0, 8);
            preferences.edit().putString("uid", uid).apply();
        }
        if (QuickSDK.getInstance().loginNotifier != null) {
            QuickSDK.getInstance().loginNotifier.onSuccess(new UserInfo(uid, UUID.randomUUID().toString()));
        }
    }

    public void logout(Activity activity) {
        if (QuickSDK.getInstance().logoutNotifier != null) {
            QuickSDK.getInstance().logoutNotifier.onSuccess();
        }
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo info, boolean isCreateRole) {
        gameRoleInfo = info;
        createRole = isCreateRole;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public boolean isCreateRole() {
        return createRole;
    }
}
