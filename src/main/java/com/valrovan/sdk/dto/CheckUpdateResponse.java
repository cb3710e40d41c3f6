/*
 * Gson target for the full update check reply: Gson fills data and the private fields of Data by
 * name from the JSON, so the field names must match the server's keys exactly.
 */
package com.valrovan.sdk.dto;

/**
 * The full update check's reply.
 */
public class CheckUpdateResponse {
    public Data data;

    public static class Data {
        // 0 no update, 1 update offered, 2 update forced
        private String is_update;
        private String title;
        private String remark;
        private String url;

        public String getIs_update() {
            return is_update;
        }

        public String getTitle() {
            return title;
        }

        public String getRemark() {
            return remark;
        }

        public String getUrl() {
            return url;
        }
    }
}
