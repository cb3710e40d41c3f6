/*
 * Drives one scripted pass through the fusion SDK from an activity. onCreate builds a Properties
 * config from fixed values and intent extras and calls init. Each success callback starts the next
 * step, so the chain runs init, login, role report, pay, update check and exit in that order. A
 * failed init or login stops the chain at that step, while pay goes on to the update check whether
 * it succeeds or fails. onResume and onPause pass the activity lifecycle on to the SDK singleton.
 */
package com.valrovan.example;

import android.app.Activity;
import android.os.Bundle;

import com.lorlenix.wygamesdk.config.AppState;
import com.valrovan.sdk.logic.AppUpdateManager;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanFusionSdk;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A small game: init, login, role data, pay, update check and exit through the fusion SDK,
 * printing each callback as it arrives. The server addresses come in the intent's extras.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Every callback goes to standard output under one prefix, so the runner's console can tell
     * the game's lines apart from its own.
     */
    private static void print(String line) {
        System.out.println("[example game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when the intent has no "game_server" extra, which replaces
        // the empty-string default.
        AppState.serverUrl = getIntent().getStringExtra("game_server");
        Properties config = new Properties();
        config.setProperty("app_id", "example_app");
        // The key and hosts come from intent extras, so the runner can point the game at its local
        // servers. Properties is a Hashtable, so a missing extra, being null, makes setProperty
        // throw.
        config.setProperty("app_key", getIntent().getStringExtra("fusion_key"));
        config.setProperty("hosts", getIntent().getStringExtra("fusion_hosts"));
        config.setProperty("channel", "xx");
        config.setProperty("xx_app_id", "wy_example_app");
        config.setProperty("xx_app_secret", "wy_example_secret");
        ValroVanFusionSdk.getInstance().init(this, config, new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {
                print("init: success");
                // Login is started only from init's success callback, so it never runs before init
                // has reported success.
                login();
            }

            @Override
            public void onFailure(int code, String msg) {
                print("init: failure " + code + " " + msg);
            }
        });
    }

    private void login() {
        ValroVanFusionSdk.getInstance().login(this, new CallbackHandler.OnLoginListener() {
            @Override
            public void onLoginSuccess(String uid, String token) {
                print("login: uid " + uid);
                // Role data is sent right after login succeeds and before pay. The level is passed
                // as the string "9", not a number.
                GameRoleBean role = new GameRoleBean();
                role.setServer_id("s1");
                role.setRoleid("r1");
                role.setRolename("Hero");
                role.setLevel("9");
                ValroVanFusionSdk.getInstance().setRoleData(ExampleGameActivity.this, role);
                print("setRoleData: Hero, level 9");
                // pay starts as soon as setRoleData returns, without waiting for any reply about
                // the role.
                pay();
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                print("login: failure " + code + " " + msg);
            }

            @Override
            public void onLogoutSuccess() {
                print("logout");
            }
        });
    }

    private void pay() {
        // Every order value is a string, including the amount "6".
        Map<String, String> order = new HashMap<>();
        order.put("cp_serverNo", "s1");
        order.put("cp_goodName", "60 gems");
        order.put("sku", "gems_60");
        order.put("gold", "6");
        // The order id is fixed, so every run submits "example-order-1".
        order.put("cp_orderId", "example-order-1");
        ValroVanFusionSdk.getInstance().pay(this, order, new CallbackHandler.OnChargeListener() {
            @Override
            public void onSuccess(PayResult payResult) {
                print("pay: paid");
                checkUpdate();
            }

            @Override
            public void onFailure(int code, String msg) {
                print("pay: not paid " + code + " " + msg);
                // Both pay branches call checkUpdate, so a cancelled or failed payment still
                // reaches the exit step.
                checkUpdate();
            }
        });
    }

    private void checkUpdate() {
        // Whatever state is reported, whether 2, 3 or 4, the callback goes straight on to the
        // SDK's exit flow; the state only changes the printed text.
        AppUpdateManager.getInstance().setUpdateCallback(new AppUpdateManager.CheckUpdateCallback() {
            @Override
            public void checkUpdateSucc(int state) {
                print("update state: " + state + " (2 update, 3 forced, 4 none)");
                ValroVanFusionSdk.getInstance().exit(ExampleGameActivity.this, new CallbackHandler.OnExitListener() {
                    @Override
                    public void onGameExit() {
                        print("exit");
                    }
                });
            }
        });
        AppUpdateManager.getInstance().checkUpdate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super runs first and the SDK hook second; onPause below uses the same order.
        ValroVanFusionSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ValroVanFusionSdk.getInstance().onPause(this);
    }
}
