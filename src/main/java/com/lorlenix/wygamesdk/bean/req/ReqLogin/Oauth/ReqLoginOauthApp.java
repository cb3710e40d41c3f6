/*
 * Holds only the app id, set in the constructor, with no getters.
 */
package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

public class ReqLoginOauthApp {
    private String app_id;

    public ReqLoginOauthApp(String appId) {
        this.app_id = appId;
    }
}
