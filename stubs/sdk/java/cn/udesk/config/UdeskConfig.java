// Stand-in for the Udesk customer-service SDK: chat configuration holding the user info.
package cn.udesk.config;

import java.util.Map;

public class UdeskConfig {
    public Map<String, String> defaultUserInfo;

    public static class Builder {
        private Map<String, String> defaultUserInfo;

        public Builder setdefaultUserInfo(Map<String, String> info) {
            this.defaultUserInfo = info;
            return this;
        }

        public UdeskConfig build() {
            UdeskConfig config = new UdeskConfig();
            config.defaultUserInfo = defaultUserInfo;
            return config;
        }
    }
}
