package com.valrovan.sdk.common;

import com.valrovan.sdk.dto.CheckDiffUpdateResponse;
import com.valrovan.sdk.dto.CheckUpdateResponse;

/**
 * The fusion SDK's state: the app's id and key, and the fusion init and update check replies.
 */
public class FusionSdkContext {
    public static String appId = "";
    public static String fusionAppKey = "";
    public static InitResult initResult;
    public static CheckUpdateResponse checkUpdateRsp;
    public static CheckDiffUpdateResponse checkDiffUpdateRsp;

    /**
     * The data of the fusion init reply.
     */
    public static class InitResult {
        public String protocol_version;
        // "1" when the server offers full updates
        public String is_update;
        // "1" when the server offers patch updates
        public String is_diff_update;

        public boolean isUpdate() {
            return "1".equals(is_update);
        }

        public boolean isDiffUpdate() {
            return "1".equals(is_diff_update);
        }
    }
}
