/*
 * The reply to a role report, holding only its status string.
 */
package com.lorlenix.wygamesdk.bean.result.ResultSendRoleInfo;

public class ResultSendRoleInfoBody {
    private String status;

    public String getStatus() {
        return status;
    }
}
