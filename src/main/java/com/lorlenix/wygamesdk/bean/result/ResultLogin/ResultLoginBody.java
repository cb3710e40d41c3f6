/*
 * The parsed login reply, with the status and errmsg pair, a nested User holding the account
 * fields and a nested Mqtt block. LoginViewDialogFrame accepts a login only when status is "ok"
 * and user is not null. It then reads the id, name, password and token, and hands the whole reply
 * to WyMqttService.isSub. Every field has a getter and no setter.
 */
package com.lorlenix.wygamesdk.bean.result.ResultLogin;

/**
 * Login reply: the user, and whether and where to subscribe to pushed messages.
 */
public class ResultLoginBody {
    private String status;
    private String errmsg;
    private User user;
    private Mqtt mqtt;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public User getUser() {
        return user;
    }

    public Mqtt getMqtt() {
        return mqtt;
    }

    public static class User {
        private String id;
        private String name;
        private String password;
        private String token;
        // "1" for a newly created account
        private String created;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPassword() {
            return password;
        }

        public String getToken() {
            return token;
        }

        public String getCreated() {
            return created;
        }
    }

    public static class Mqtt {
        // "1" to subscribe
        private String enable;
        private String host;

        public String getEnable() {
            return enable;
        }

        public String getHost() {
            return host;
        }
    }
}
