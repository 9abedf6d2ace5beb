/*
 * Splits an Alipay result string on ';' and, for each part, keeps the text between "key={" and the
 * last "}". For example, "resultStatus={9000};memo={};result={ok}" gives 9000, an empty memo and
 * ok. Empty input, or a missing part, leaves that field null.
 */
package com.jalronex.tinsecret;

import android.text.TextUtils;

/**
 * The result string of an Alipay pay call, "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            // resultStatus is matched without "={", unlike result and memo.
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            }
            if (resultParam.startsWith("result={")) {
                result = gatValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo={")) {
                memo = gatValue(resultParam, "memo");
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    private String gatValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        // lastIndexOf keeps inner braces, e.g. result={a}b} gives a}b. A missing prefix, or no
        // closing brace after it, gives "" instead of an exception.
        int end = content.lastIndexOf("}");
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return content.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
