// Stand-in for the ChinaUMS pay SDK's com.chinaums.pppay.unify.UnifyPayListener (not served by any
// registry here): the answer to a pay request.
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
