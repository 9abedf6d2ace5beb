/*
 * Finds a keyword in a text, maps it to an image resource and starts the rain animation on a given
 * RainView, at most once every four seconds. send guards a shared static timestamp with the class
 * lock, then looks up the resource through getRainResId and hands it to the view before starting
 * it.
 */
package com.jalronex.tinsecret.rainEmoji;

import com.jalronex.tinsecret.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 区别大小写的关键词
 *
 */

public class RainUtils {
    /**
     * 关键词与动画图片的对应关系
     */
    private static Map<String, Integer> keys = new HashMap<>();

    static {
        keys.put("么么哒", R.mipmap.rain_mmd);
        keys.put("红红火火", R.mipmap.rain_hhhh);
        keys.put("新年快乐", R.mipmap.rain_xnkl);
        keys.put("新春快乐", R.mipmap.rain_xnkl);
        keys.put("大吉大利", R.mipmap.rain_jieri);
        keys.put("万事如意", R.mipmap.rain_wsry);
        keys.put("年年有余", R.mipmap.rain_nnyy);
        keys.put("年年有鱼", R.mipmap.rain_nnyy);
        keys.put("平平安安", R.mipmap.rain_ppaa);
        keys.put("恭喜发财", R.mipmap.rain_hb);
        keys.put("红包", R.mipmap.rain_hb);
        keys.put("招财进宝", R.mipmap.rain_zcjb);
        keys.put("点了个赞", R.mipmap.rain_dlgz);
        keys.put("下雪了", R.mipmap.rain_xxl);
        keys.put("生日快乐", R.mipmap.rain_srkl);
        keys.put("马到成功", R.mipmap.rain_mdcg);
        keys.put("圣诞快乐", R.mipmap.rain_sdkl);
        keys.put("情人节快乐", R.mipmap.rain_qrjkl);
        keys.put("鼠年大吉", R.mipmap.rain_sndj);
        keys.put("鼠你有钱", R.mipmap.rain_snyq);
    }

    /**
     * 上一条弹幕的时间
     */
    private static long lastAddDanmakuTime;

    /**
     * 发射表情
     *
     * @param rainView
     * @param text
     */
    public synchronized static void send(RainView rainView, String text) {
        // The timestamp starts at 0, so the first call always passes; it is updated only on
        // accepted calls. Example: accepted at t, a call at t+3000 is dropped and one at t+4001
        // runs.
        long time = System.currentTimeMillis() - lastAddDanmakuTime;
        if (time > 4000) {
            lastAddDanmakuTime = System.currentTimeMillis();

            rainView.setImgResId(getRainResId(text));
            rainView.start(true);
        }
    }


    /**
     * 根据内容获取动画图片
     *
     * @return
     */
    public static Integer getRainResId(String text) {
        // Matching is an exact, case-sensitive substring test; if the text holds several keywords,
        // which one wins depends on HashMap iteration order, not on where it appears.
        for (String key : keys.keySet()) {
            if (text.contains(key)) {
                return keys.get(key);
            }
        }
        return null;
    }
}
