package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/**
 * The oauth part of a login request: the app, the channel user and the channel tag.
 */
public class ReqLoginOauth {
    private ReqLoginOauthApp app;
    private ReqLoginOauthUser user;
    private String src;

    public ReqLoginOauth(ReqLoginOauthApp app, ReqLoginOauthUser user, String src) {
        this.app = app;
        this.user = user;
        this.src = src;
    }
}
