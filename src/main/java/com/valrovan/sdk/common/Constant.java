/*
 * Shared constants: a process-wide list of fusion server hosts handed out by reference, and the
 * Chinese texts of error messages. HTTP_JSON_ERROR is what OkHttpAsyncTask reports when a reply
 * cannot be parsed.
 */
package com.valrovan.sdk.common;

import java.util.ArrayList;
import java.util.List;

public class Constant {
    public static class Api {
        /**
         * getHosts returns this same list, so whatever a caller adds to or removes from it is what
         * every other reader sees; ArrayList has no locking.
         */
        private static final List<HostList.Host> HOSTS = new ArrayList<>();

        /**
         * The hosts from the config handed to ValroVanFusionSdk.init; the list is filled in place.
         */
        public static List<HostList.Host> getHosts() {
            return HOSTS;
        }
    }

    public static class Message {
        public static final String HTTP_UNKNOW_ERROR = "网络未知错误";
        /**
         * Ends with a colon so that the status code can be appended to it.
         */
        public static final String HTTP_STATUS_ERROR = "网络请求失败，状态码：";
        public static final String HTTP_JSON_ERROR = "数据解析失败";
        public static final String HTTP_CONNECT_ERROR = "网络连接失败";
        public static final String HTTP_SERVER_ERROR = "服务器异常";
        public static final String UPDATE_CHECK_FAIL = "检查更新失败，稍后重试";
        public static final String UPDATE_VERIFY_FAIL = "安装包校验失败，无法增量更新";
        public static final String UPDATE_PATCHING = "正在合成新版本";
        public static final String UPDATE_PATCH_FAIL = "合成新版本失败";
    }
}
