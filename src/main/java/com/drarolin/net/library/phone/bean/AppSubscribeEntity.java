package com.drarolin.net.library.phone.bean;

/**
 * AppSubscribeReq (login): the app's uid and environment id, its token and the MQTT broker to
 * use.
 */
public class AppSubscribeEntity extends BaseAppEntity {
    private Content content;

    public Content getContent() {
        return content;
    }

    /**
     * The answer's content.
     */
    public static class Content {
        private String app_uid;
        private String app_envid;
        private String token;
        private Mqtt mqtt;

        public String getApp_uid() {
            return app_uid;
        }

        public String getApp_envid() {
            return app_envid;
        }

        public String getToken() {
            return token;
        }

        public Mqtt getMqtt() {
            return mqtt;
        }
    }

    /**
     * The MQTT broker and its login.
     */
    public static class Mqtt {
        private String ip;
        private String port;
        private String user;
        private String pass;

        public String getIp() {
            return ip;
        }

        public String getPort() {
            return port;
        }

        public String getUser() {
            return user;
        }

        public String getPass() {
            return pass;
        }
    }
}
