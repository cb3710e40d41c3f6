/*
 * An immutable pair of user id and token, fixed in the constructor and read through getters.
 */
package com.lorlenix.wygamesdk.bean;

public class AccountInfo {
    private String uid;
    private String token;

    public AccountInfo(String uid, String token) {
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
