/*
 * Drives the Udesk channel of the Flutter shell through the DartSide harness. The harness sends
 * method calls as Dart would and records the calls sent back. One test covers the whole life of a
 * chat. It initialises the tenant settings, opens the merchant chat for a user, and checks the
 * config the SDK received. It then delivers an agent message, sees it forwarded with the count
 * raised, and logs out to see the count back at zero.
 */
package com.jalronex.tinsecret.plugin.fludesk;

import static com.jalderia.tstmall.DartSide.FLUDESK;
import static com.jalderia.tstmall.DartSide.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jalderia.tstmall.DartSide;
import com.jalderia.tstmall.DartSideExample;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.udesk.UdeskSDKManager;
import cn.udesk.activity.UdeskChatActivity;
import cn.udesk.config.UdeskConfig;
import cn.udesk.model.MsgNotice;
import io.flutter.plugin.common.MethodCall;

/** The Flutter shell's Udesk customer-service channel. */
@RunWith(DartSideExample.Shell.class)
public class FludeskPluginTest {

    @Test
    public void chatOpensForTheUserAndItsMessagesReachDartUntilLogout() {
        DartSide dart = new DartSide();
        // A `nanoTime` user id keeps state from other runs from matching.
        String userId = "u" + System.nanoTime();
        dart.call(FLUDESK, "init", map("domain", "tenant.udesk.example", "appId", "app-1", "secretKey", "secret-1"));
        dart.call(FLUDESK, "udeskMainMerchant", map("userId", userId, "userName", "Lin", "accessJwt", "jwt100",
                "commodityTitle", "Tea", "commodityUrl", "https://shop.example/tea", "onlyAgentId", "agent-7"));
        assertNotNull(DartSide.started(UdeskChatActivity.class));
        UdeskConfig config = UdeskSDKManager.getInstance().getUdeskConfig();
        // The user id becomes the sdk_token, and the access jwt goes into a custom text field.
        assertEquals(userId, config.defaultUserInfo.get("sdk_token"));
        assertEquals("Lin", config.defaultUserInfo.get("nick_name"));
        assertEquals("jwt100", config.definedUserTextField.get("TextField_122421"));
        assertEquals("Tea", config.commodity.getTitle());
        assertEquals("agent-7", config.agentId);

        // an agent's answer reaches the customer
        UdeskSDKManager.getInstance().deliverMessage(new MsgNotice("m1", "message", "Hello, how can I help?"));
        // The first call sent back to Dart on this channel must be the message event.
        MethodCall event = dart.sent(FLUDESK).get(0);
        assertEquals("udeskMsgListener", event.method);
        assertEquals("Hello, how can I help?", event.argument("content"));
        assertEquals(1, dart.call(FLUDESK, "getMessagesCount", null));

        dart.call(FLUDESK, "logoutUdesk", null);
        // Logout resets the message count to zero.
        assertEquals(0, dart.call(FLUDESK, "getMessagesCount", null));
    }
}
