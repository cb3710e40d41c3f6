/*
 * Stand-in for the QuickSDK channel SDK (a sign-in and billing service that cannot be had here):
 * only the members FusionUtil and CommonManager call.
 */
package com.quicksdk.entity;

public class UserInfo {
    private final String uid;
    private final String token;

    public UserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUID() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
