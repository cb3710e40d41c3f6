/*
 * Stand-in for the WyGame SDK's game server (a sign-in and billing service): answers each request
 * from its own values. Accounts and orders are kept in memory; an order check always answers
 * unpaid. startBroker() starts an MQTT broker (Moquette) on 127.0.0.1 that login replies name.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.broker.Server;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubGameServer extends StubHttp {
    /** Settings sent in the init reply. */
    public String env = "";
    public String wxAppId = "wx_stub_app";
    public boolean floatBallDisabled = false;
    /** The broker a login reply names; empty: no push. */
    public String mqttHost = "";
    public Server broker;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();

    public StubGameServer() throws IOException {
    }

    public String startBroker() throws IOException {
        broker = new Server();
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", "0");
        config.setProperty("websocket_port", "disabled");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("allow_anonymous", "true");
        broker.startServer(config);
        mqttHost = "tcp://127.0.0.1:" + broker.getPort();
        return mqttHost;
    }

    private static JsonObject reply(String status, String errmsg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("errmsg", errmsg);
        return reply;
    }

    private static String text(JsonObject obj, String key) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : "";
    }

    @Override
    protected String answer(String path, String query, String body) {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        if (text(req, "app_id").isEmpty()) {
            return reply("error", "app_id无效").toString();
        }
        JsonObject ok = reply("ok", "");
        switch (path) {
            case "/sdk/init":
                JsonObject config = new JsonObject();
                config.addProperty("env", env);
                config.addProperty("wx_app_id", wxAppId);
                config.addProperty("float_ball_disabled", floatBallDisabled ? "1" : "0");
                config.addProperty("mqtt_enabled", mqttHost.isEmpty() ? "0" : "1");
                ok.add("config", config);
                return ok.toString();
            case "/sdk/login":
                return login(req, ok).toString();
            case "/sdk/role":
                return (users.containsKey(text(req, "uid")) && !text(req, "role_id").isEmpty() ? ok : reply("error", "角色参数错误")).toString();
            case "/sdk/order/create":
                if (!text(req, "amount").matches("\\d+(\\.\\d+)?")) {
                    return reply("error", "金额错误").toString();
                }
                JsonObject order = new JsonObject();
                order.addProperty("id", "WY" + ids.incrementAndGet());
                order.addProperty("pay_status", "0");
                orders.put(order.get("id").getAsString(), order);
                ok.add("order", order);
                return ok.toString();
            case "/sdk/order/check":
                JsonObject known = orders.get(text(req, "order_id"));
                if (known == null) {
                    return reply("error", "订单不存在").toString();
                }
                ok.add("order", known);
                return ok.toString();
            case "/sdk/event":
                return ok.toString();
            default:
                return null;
        }
    }

    /** A channel account (oauth) or an account and password; a new one is created on first login. */
    private JsonObject login(JsonObject req, JsonObject ok) {
        String key;
        String name;
        if (req.has("oauth")) {
            JsonObject oauth = req.getAsJsonObject("oauth");
            name = text(oauth.getAsJsonObject("user"), "uid");
            key = text(oauth, "src") + ":" + name;
        } else {
            name = text(req, "name");
            key = "account:" + name;
        }
        JsonObject user = users.get(key);
        boolean created = user == null;
        if (created) {
            user = new JsonObject();
            user.addProperty("id", String.valueOf(ids.incrementAndGet()));
            user.addProperty("name", name);
            user.addProperty("password", text(req, "password"));
            users.put(key, user);
            users.put(user.get("id").getAsString(), user);
        } else if (!req.has("oauth") && !text(user, "password").equals(text(req, "password"))) {
            return reply("error", "密码错误");
        }
        JsonObject answer = user.deepCopy();
        answer.addProperty("token", UUID.randomUUID().toString());
        answer.addProperty("created", created ? "1" : "0");
        ok.add("user", answer);
        JsonObject mqtt = new JsonObject();
        mqtt.addProperty("enable", mqttHost.isEmpty() ? "0" : "1");
        mqtt.addProperty("host", mqttHost);
        ok.add("mqtt", mqtt);
        return ok;
    }
}
