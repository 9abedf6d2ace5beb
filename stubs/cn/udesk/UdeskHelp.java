// Stand-in for cn.udesk.UdeskHelp, the app's helper in the Udesk customer-service module (not in
// the tree; the Udesk SDK is not served by any registry here). It opens the main merchant's chat
// for the signed-in customer the way the Flutter shell's FludeskPlugin does: the customer's id as
// sdk_token/customer_token, the nick name, the account tokens as the tenant's custom text fields,
// and the order title, when given, as the goods card.
package cn.udesk;

import android.content.Context;
import android.text.TextUtils;

import cn.udesk.config.UdeskConfig;
import cn.udesk.model.UdeskCommodityItem;

import java.util.HashMap;
import java.util.Map;

public class UdeskHelp {
    private static final UdeskHelp instance = new UdeskHelp();

    private UdeskHelp() {
    }

    public static UdeskHelp getInstance() {
        return instance;
    }

    public void entryChat(Context context, String uid, String userKey, String accountToken,
                          String accessJwt, String nickName, String orderTitle) {
        Map<String, String> info = new HashMap<>();
        info.put("sdk_token", uid);
        info.put("customer_token", uid);
        if (nickName != null) {
            info.put("nick_name", nickName);
        }
        UdeskConfig.Builder builder = new UdeskConfig.Builder();
        builder.setDefaultUserInfo(info);
        Map<String, String> fields = new HashMap<>();
        fields.put("TextField_89121", uid);
        if (userKey != null) {
            fields.put("TextField_122131", userKey);
        }
        if (accountToken != null) {
            fields.put("TextField_122121", accountToken);
        }
        if (accessJwt != null) {
            fields.put("TextField_122421", accessJwt);
        }
        builder.setDefinedUserTextField(fields);
        if (!TextUtils.isEmpty(orderTitle)) {
            UdeskCommodityItem item = new UdeskCommodityItem();
            item.setTitle(orderTitle);
            builder.setCommodity(item);
            builder.setUdeskCommityBgResId(android.R.color.white);
        }
        builder.setUserSDkPush(false);
        UdeskSDKManager.getInstance().cleanCacheAgentId(context);
        UdeskSDKManager.getInstance().cleanCacheGroupId(context);
        UdeskSDKManager.getInstance().cleanCacheMenuId(context);
        UdeskSDKManager.getInstance().entryChat(context, builder.build(), uid);
    }

    public void logout() {
        UdeskSDKManager.getInstance().logoutUdesk();
    }
}
