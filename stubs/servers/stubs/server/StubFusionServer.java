/*
 * Stand-in for the fusion server (a sign-in and billing service): answers each request from its
 * own values, in the fusion reply form {"data": "<ret, msg and data as JSON>", "mode", "sig"},
 * signed with the app key as OkHttpUtil checks it. Accounts and orders are kept in memory.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubFusionServer extends StubHttp {
    private final String appKey;
    public String protocolVersion = "1";
    /** Full update: the newest version code (0: none), its notice and package URL. */
    public int updateVersion = 0;
    public boolean updateForced = false;
    public String updateTitle = "";
    public String updateRemark = "";
    public String updateUrl = "";
    /** Patch update: the new version code (0: none), the md5 of the APK it patches and of the new one, the patch's URL. */
    public int patchVersion = 0;
    public String patchOldMd5 = "";
    public String patchNewMd5 = "";
    public String patchUrl = "";
    private final Map<String, String> accounts = new ConcurrentHashMap<>();

    public StubFusionServer(String appKey) throws IOException {
        this.appKey = appKey;
    }

    public static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The inner reply with non-ASCII characters escaped, signed as md5("data=...&mode=...&" + appKey). */
    private String signed(int ret, String msg, JsonObject data) throws Exception {
        JsonObject inner = new JsonObject();
        inner.addProperty("ret", ret);
        inner.addProperty("msg", msg);
        inner.add("data", data);
        StringBuilder escaped = new StringBuilder();
        for (char c : inner.toString().toCharArray()) {
            escaped.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("data", escaped.toString());
        reply.addProperty("mode", "1");
        reply.addProperty("sig", md5("data=" + escaped + "&mode=1&" + appKey));
        return reply.toString();
    }

    @Override
    protected String answer(String path, String query, String body) throws Exception {
        if (path.equals("/api/config/getprotocol")) {
            return "<html><body><h1>用户协议 " + protocolVersion + "</h1><p>" + query + "</p></body></html>";
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int versionCode = Integer.parseInt(form.containsKey("version_code") ? form.get("version_code") : "0");
        JsonObject data = new JsonObject();
        switch (path) {
            case "/api/init":
                data.addProperty("protocol_version", protocolVersion);
                data.addProperty("is_update", updateVersion > 0 ? "1" : "0");
                data.addProperty("is_diff_update", patchVersion > 0 ? "1" : "0");
                break;
            case "/api/user/login":
                JsonObject param = JsonParser.parseString(form.get("param")).getAsJsonObject();
                String channelAccount = param.has("uid") ? "channel:" + param.get("uid").getAsString() : "device:" + param.get("device").getAsString();
                if (!accounts.containsKey(channelAccount)) {
                    accounts.put(channelAccount, "vv" + ids.incrementAndGet());
                }
                data.addProperty("uid", accounts.get(channelAccount));
                data.addProperty("token", UUID.randomUUID().toString());
                break;
            case "/api/pay/order":
                if (!String.valueOf(form.get("gold")).matches("\\d+(\\.\\d+)?") || !form.containsKey("cp_orderId")) {
                    return signed(1001, "订单参数错误", data);
                }
                for (String key : new String[]{"cp_serverNo", "cp_goodName", "gold", "cp_orderId"}) {
                    data.addProperty(key, form.get(key));
                }
                JsonObject config = new JsonObject();
                config.addProperty("sku", form.get("sku"));
                data.add("config", config);
                data.addProperty("ext", "VV" + ids.incrementAndGet());
                break;
            case "/api/update/check":
                data.addProperty("is_update", updateVersion > versionCode ? (updateForced ? "2" : "1") : "0");
                data.addProperty("title", updateTitle);
                data.addProperty("remark", updateRemark);
                data.addProperty("url", updateUrl);
                break;
            case "/api/update/diff":
                data.addProperty("is_update", patchVersion > versionCode ? "1" : "0");
                data.addProperty("md5", patchOldMd5);
                data.addProperty("md5_new", patchNewMd5);
                data.addProperty("url", patchUrl);
                data.addProperty("remark", "v" + patchVersion);
                break;
            default:
                return null;
        }
        return signed(0, "成功", data);
    }
}
