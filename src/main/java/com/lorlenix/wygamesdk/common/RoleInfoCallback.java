/*
 * Observer for the role-report response. onNext turns the body into a string with ResponseUtil and
 * parses it into ResultSendRoleInfoBody with LogUtil2.fromJson. On status "ok" it forwards the
 * role to the channel when channelNum is non-empty and, in the test env, stores a name, id and
 * level summary in AppState.roleInfoText. The other three callbacks have empty bodies.
 */
package com.lorlenix.wygamesdk.common;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import com.lorlenix.wygamesdk.config.AppState;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.result.ResultSendRoleInfo.ResultSendRoleInfoBody;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.ResponseUtil;
import com.lorlenix.wygamesdk.utils.LogUtil2;

import okhttp3.ResponseBody;

final class RoleInfoCallback implements Observer<ResponseBody> {
    final RoleInfo roleInfo;

    RoleInfoCallback(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(ResponseBody body) {
        try {
            ResultSendRoleInfoBody result = LogUtil2.fromJson(ResponseUtil.bodyToString(body), ResultSendRoleInfoBody.class);
            if (result != null && result.getStatus().equals("ok")) {
                if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum)) {
                    FusionUtil.getInstance().fusionSendRoleInfo(roleInfo);
                }
                if (AppState.env.equals("test")) {
                    //设置角色信息
                    AppState.roleInfoText = "name:" + roleInfo.getRoleName() + "; id:" + roleInfo.getRoleId() + "; Lev:" + roleInfo.getRoleLev();
                }
            }
        } catch (Exception e) {
            // Parse or forwarding errors are printed and not rethrown, so the stream never sees
            // them.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {

    }
}
