/*
 * A standalone main program that prints each stage of the same signing scheme for a fixed GET
 * request, using literal client and secret keys. It percent-encodes three parameter values, sorts
 * their names and joins them into the query line. It then builds the text from the method, path,
 * query and the two header lines, and prints the HMAC-SHA1 signature in Base64.
 */
package com.telrilor.library.net.Interceptor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@Deprecated
public class TestSignCode {

    public static void main(String[] args) {

        String CanonicalURI = "/member-core/api/v1/mc/membercard/phone/member";
        System.out.println("请求URI(CanonicalURI):" + CanonicalURI);

        String param = "";
        Map<String, String> map = new HashMap<>();
        try {
            //将请求参数进行编码，没有请求参数就不用进行编码了
            map.put("categoryId", URLEncoder.encode("1", "UTF-8"));
            map.put("phone", URLEncoder.encode("13800000000", "UTF-8"));
            map.put("character", URLEncoder.encode("签名过程", "UTF-8"));

            //对参数进行排序
            List<String> keyList = new ArrayList<>();
            keyList.add("categoryId");
            keyList.add("phone");
            keyList.add("character");
            // The sorted order is categoryId, character, phone, because String comparison goes by
            // character codes.
            Collections.sort(keyList);

            //将排序后的参数拼接起来
            for (String key : keyList) {
                param += key + "=" + map.get(key) + "&";
            }
            // Drops the trailing & left by the loop; this relies on at least one pair having been
            // added.
            param = param.substring(0, param.length() - 1);
            System.out.println("拼接参数(CanonicalQueryString)：\n" + param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String header = "x-co-client:YOUR_CLIENT_KEY" + "\n" + "x-co-timestamp:" + System.currentTimeMillis();
        // Unlike the interceptor, the path and query lines are always present and no body hash is
        // appended.
        String StringToSign = "GET\n" + CanonicalURI + "\n" + param + "\n" + header;
        System.out.println("拼接参数(CanonicalHeaders):\n" + StringToSign);

        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA1");//HmacSHA1
            SecretKeySpec secret_key = new SecretKeySpec("YOUR_SECRET_KEY".getBytes(), "HmacSHA1");
            sha256_HMAC.init(secret_key);
            // Uses java.util.Base64 instead of the library's Base64Utils.
            String base64 = Base64.getEncoder().encodeToString(sha256_HMAC.doFinal(StringToSign.getBytes()));
            System.out.println("签名(Secret)：\n" + base64);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }
}
