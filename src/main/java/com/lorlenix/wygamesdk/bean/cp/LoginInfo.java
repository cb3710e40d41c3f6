/*
 * Holds a uid and token that are fixed at construction, with read-only getters. WyGame's login
 * listeners receive this type.
 */
package com.lorlenix.wygamesdk.bean.cp;

public class LoginInfo {
    private String uid;
    private String token;

    public LoginInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
