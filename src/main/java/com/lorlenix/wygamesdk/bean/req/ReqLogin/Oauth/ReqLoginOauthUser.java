/*
 * Holds the channel user's uid, token and channel name plus an extend block. All are fixed at
 * construction and have no getters.
 */
package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

public class ReqLoginOauthUser {
    private String uid;
    private String token;
    private String channel;
    private ReqLoginOauthUserExtend extend;

    public ReqLoginOauthUser(String uid, String token, String channel, ReqLoginOauthUserExtend extend) {
        this.uid = uid;
        this.token = token;
        this.channel = channel;
        this.extend = extend;
    }
}
