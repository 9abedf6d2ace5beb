// Stand-in for the Udesk customer-service SDK's cn.udesk.config.UdeskConfig (not served by any
// registry here): the settings of one chat session, made with UdeskConfig.Builder.
package cn.udesk.config;

import cn.udesk.model.UdeskCommodityItem;

import java.util.Map;

public class UdeskConfig {
    /** Customer info: sdk_token, customer_token, nick_name ... */
    public final Map<String, String> defaultUserInfo;
    /** Customer custom text fields, by field key. */
    public final Map<String, String> definedUserTextField;
    public final UdeskCommodityItem commodity;
    public final int udeskCommityBgResId;
    public final String agentId;
    public final boolean isOnlyUseAgentId;
    public final boolean isUserSDkPush;
    public final String customerUrl;

    private UdeskConfig(Builder builder) {
        defaultUserInfo = builder.defaultUserInfo;
        definedUserTextField = builder.definedUserTextField;
        commodity = builder.commodity;
        udeskCommityBgResId = builder.udeskCommityBgResId;
        agentId = builder.agentId;
        isOnlyUseAgentId = builder.isOnlyUseAgentId;
        isUserSDkPush = builder.isUserSDkPush;
        customerUrl = builder.customerUrl;
    }

    public static class Builder {
        private Map<String, String> defaultUserInfo;
        private Map<String, String> definedUserTextField;
        private UdeskCommodityItem commodity;
        private int udeskCommityBgResId;
        private String agentId;
        private boolean isOnlyUseAgentId;
        private boolean isUserSDkPush = true;
        private String customerUrl;

        public Builder setDefaultUserInfo(Map<String, String> defaultUserInfo) {
            this.defaultUserInfo = defaultUserInfo;
            return this;
        }

        public Builder setDefinedUserTextField(Map<String, String> definedUserTextField) {
            this.definedUserTextField = definedUserTextField;
            return this;
        }

        public Builder setCommodity(UdeskCommodityItem commodity) {
            this.commodity = commodity;
            return this;
        }

        public Builder setUdeskCommityBgResId(int udeskCommityBgResId) {
            this.udeskCommityBgResId = udeskCommityBgResId;
            return this;
        }

        /** Routes the chat to this agent; with isOnly, to no other agent. */
        public Builder setAgentId(String agentId, boolean isOnly) {
            this.agentId = agentId;
            this.isOnlyUseAgentId = isOnly;
            return this;
        }

        public Builder setUserSDkPush(boolean isUserSDkPush) {
            this.isUserSDkPush = isUserSDkPush;
            return this;
        }

        /** The customer's avatar URL. */
        public Builder setCustomerUrl(String customerUrl) {
            this.customerUrl = customerUrl;
            return this;
        }

        public UdeskConfig build() {
            return new UdeskConfig(this);
        }
    }
}
