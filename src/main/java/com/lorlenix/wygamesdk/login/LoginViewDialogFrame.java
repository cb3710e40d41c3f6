/*
 * Shows a non-cancelable login dialog and sends the typed account and password to the server
 * through RetrofitUtils. The click handler requires both fields to be filled after trimming.
 * login() then builds the request body with the password and AppState.fastLoginKey, and passes
 * along the scene given to show(). A reply with status "ok" and a user stores the token and typed
 * name in AppState, saves the account through UserStore and hands the reply to WyMqttService. It
 * then reports success with the user id and token to CommonManager.handleLoginResult. Any other
 * reply, or a network error, reports failure there with a message.
 */
package com.lorlenix.wygamesdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.CommonManager;
import com.lorlenix.wygamesdk.config.AppState;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.store.UserStore;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtil;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ToastUtil;

import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * The SDK's own login dialog: account, password and a login button. The result goes to
 * CommonManager.handleLoginResult.
 */
public class LoginViewDialogFrame {
    /**
     * True from a login request until its result is handled.
     */
    public static boolean loginPending = false;
    /**
     * Set when the dialog is shown; a result is forwarded to the game only while it is set.
     */
    public static boolean dialogAlive = false;
    private static LoginViewDialogFrame sInstance;
    /**
     * Only the most recent dialog is kept. A second show() replaces this reference, so dismiss()
     * closes only the latest dialog.
     */
    private Dialog dialog;

    /**
     * Created on first use; synchronized makes concurrent first calls share one instance.
     */
    public static synchronized LoginViewDialogFrame getInstance() {
        if (sInstance == null) {
            sInstance = new LoginViewDialogFrame();
        }
        return sInstance;
    }

    public void show(Activity activity, final String scene) {
        dialogAlive = true;
        dialog = new Dialog(activity, ResourceUtil.getId("wy_my_dialog", "style"));
        // Not cancelable, so neither back nor a tap outside closes it; it closes through
        // dismiss().
        dialog.setCancelable(false);
        dialog.setContentView(ResourceUtil.getId("wy_login_dialog", "layout"));
        // The views are found by resource name through ResourceUtil. A layout without these ids
        // gives null here.
        final EditText account = (EditText) dialog.findViewById(ResourceUtil.getId("wy_login_account", "id"));
        final EditText password = (EditText) dialog.findViewById(ResourceUtil.getId("wy_login_password", "id"));
        dialog.findViewById(ResourceUtil.getId("wy_login_button", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces counts as empty: it shows
                // the toast and sends no request.
                String name = account.getText().toString().trim();
                String pwd = password.getText().toString().trim();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(ResourceUtil.getString(ResourceUtil.getId("wy_fill_in_completely", "string")));
                } else {
                    // scene is taken from the show() call and sent along with this request.
                    login(name, pwd, scene);
                }
            }
        });
        dialog.show();
    }

    private void login(final String name, String password, String scene) {
        // The localized failure text is read once and used both for an unparsable reply and for a
        // network error.
        final String loginFail = ResourceUtil.getString(ResourceUtil.getId("wy_login_fail", "string"));
        // Apart from name, password and fastLoginKey, the body's arguments are fixed values.
        RetrofitUtils.getInstance().login(RequestBodyBuilder.getInstance().createLoginBody(name, password, "", "", "1",
                AppState.fastLoginKey, "", "", "", null), scene, new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody body) {
                super.onNext(body);
                ResultLoginBody result = getBody(ResultLoginBody.class);
                // Success needs all three conditions: a parsed reply, status "ok" and a non-null
                // user.
                if (result != null && "ok".equals(result.getStatus()) && result.getUser() != null) {
                    ResultLoginBody.User user = result.getUser();
                    // AppState is updated before the result is reported, so code run from
                    // handleLoginResult reads the new token and name.
                    AppState.token = user.getToken();
                    // loginName keeps the typed name, not user.getName() from the reply.
                    AppState.loginName = name;
                    UserStore.saveUser(user.getId(), user.getName(), user.getPassword(), user.getToken(),
                            ResourceUtil.getString(ResourceUtil.getId("wy_login_type_account", "string")), "");
                    // Gets the full reply, mqtt block included, before the result is reported.
                    WyMqttService.isSub(result);
                    CommonManager.handleLoginResult(true, new AccountInfo(user.getId(), user.getToken()), null);
                } else {
                    // A reply that could not be parsed gets the localized failure text. A parsed
                    // but refused reply passes the server's errmsg on.
                    CommonManager.handleLoginResult(false, null, result == null ? loginFail : result.getErrmsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A network error reports the localized text, not the throwable's message.
                CommonManager.handleLoginResult(false, null, loginFail);
            }
        });
    }

    public void dismiss() {
        // dialog is null before the first show(), and then this call does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
