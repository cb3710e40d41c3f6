package com.lorlenix.wygamesdk.config;

/**
 * SDK-wide settings and session values, filled by init, login and the game.
 */
public class AppState {
    /**
     * Base URL of the SDK's game server (ends with "/"). The game sets it before init.
     */
    public static String serverUrl = "";

    public static String appId = "";
    public static String appSecret = "";
    public static String uid = "";
    public static String token = "";
    public static String loginName = "";
    // "test" for the test environment
    public static String env = "";
    public static String roleInfoText = "";
    public static String wxAppId = "";
    public static String fastLoginKey = "";
    public static boolean fastLoginEnabled = false;
    public static boolean autoLogin = true;
    public static boolean floatBallDisabled = false;
    public static boolean mqttEnabled = false;
    // MQTT broker address from the login reply, e.g. tcp://host:1883
    public static String mqttHost = "";

    public static String faceBookAppId = "";
    public static String faceBookClientToken = "";
    public static String googleLoginWebClientId = "";
    public static String googleTag = "";
    public static String adConfigGoogleAdId = "";
    public static String adConfigRegisterId = "";
    public static String adConfigRechargeId = "";
}
