package com.valrovan.sdk.dto;

/**
 * The patch update check's reply: the patch's url, and the md5 of the installed and the new APK.
 */
public class CheckDiffUpdateResponse {
    public Data data;

    public static class Data {
        // 0 no update, 1 update offered, 2 update forced
        private String is_update;
        private String md5;
        private String md5_new;
        private String url;
        private String remark;

        public String getIs_update() {
            return is_update;
        }

        public String getMd5() {
            return md5;
        }

        public String getMd5_new() {
            return md5_new;
        }

        public String getUrl() {
            return url;
        }

        public String getRemark() {
            return remark;
        }
    }
}
