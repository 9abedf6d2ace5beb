/*
 * Builds the URL of a web chat page on UrlConfig.SERVER from merchant, customer and optional
 * product data, and opens it in UdeskWebViewActivity.
 */
package com.jalronex.tinsecret.udesk;

import android.content.Context;
import android.text.TextUtils;

import com.jalronex.tinsecret.base.UrlConfig;

import org.json.JSONObject;

import java.net.URLEncoder;

public class UdeskH5 {

    /**
     * 打开UDesk H5客服页面
     * @param ctx
     * @param merchantSid
     * @param customerEuid
     * @param customerName
     * @param productTitle 产品名称
     */
    public static void startKefu(Context ctx, String merchantSid, String customerEuid, String customerName, String productTitle){
        try {
            // The merchant is sent as a small JSON object with a fixed display name, URL-encoded
            // below.
            JSONObject object = new JSONObject();
            object.put("euid",merchantSid);
            object.put("name","客服");

            StringBuffer buf = new StringBuffer();
            buf.append(UrlConfig.SERVER + "/udesk/web_client/index.html?page=detail");
            buf.append("&current_merchant=");
            buf.append(URLEncoder.encode(object.toString(), "UTF-8"));
            buf.append("&tenant_id=YOUR_UDESK_TENANT_ID");
            buf.append("&merchant_euid=");
            // merchantSid and customerEuid are appended unencoded, so they must already be safe in
            // a query string.
            buf.append(merchantSid);
            buf.append("&customer_euid=");
            buf.append(customerEuid);
            buf.append("&customer_name=");
            buf.append(URLEncoder.encode(customerName, "UTF-8"));
            if(!TextUtils.isEmpty(productTitle)){
                buf.append("&product_title=");
                buf.append(URLEncoder.encode(productTitle, "UTF-8"));
            }
            UdeskWebViewActivity.startUdesk(ctx,buf.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
