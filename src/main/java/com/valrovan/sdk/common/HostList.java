package com.valrovan.sdk.common;

/**
 * The fusion server's hosts, tried in turn by OkHttpUtil.
 */
public class HostList {
    public static class Host {
        public String url;
        // read timeout in seconds; the connect timeout is twice it
        public int timeout;
        // sent as the LNHost header when set
        public String lnHost;

        public Host(String url, int timeout, String lnHost) {
            this.url = url;
            this.timeout = timeout;
            this.lnHost = lnHost;
        }
    }
}
