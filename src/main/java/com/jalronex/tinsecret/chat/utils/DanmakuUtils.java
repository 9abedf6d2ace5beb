/*
 * Gives random display settings for danmaku: a color from a fixed palette, a speed and a text
 * size, each call making a new Random.
 */
package com.jalronex.tinsecret.chat.utils;

import java.util.Random;

public class DanmakuUtils {

    public static final int COLOR0 = 0xF52323;
    public static final int COLOR1 = 0x7ED321;
    public static final int COLOR2 = 0xF5A623;
    public static final int COLOR3 = 0x23A6F5;
    public static final int COLOR4 = 0x23E1F5;
    public static final int COLOR5 = 0x5F23F5;
    public static final int COLOR6 = 0x2373F5;
    public static final int COLOR7 = 0xF523E1;
    public static final int COLOR8 = 0x23F5AC;
    public static final int COLOR9 = 0xA523F5;

    /**
     * The pool holds COLOR1 to COLOR9, so getRandomColors picks one of these nine with equal
     * chance.
     */
    static int[] colors = new int[]{
            COLOR1, COLOR2, COLOR3, COLOR4, COLOR5,
            COLOR6, COLOR7, COLOR8, COLOR9
    };

    public static int getRandomColors() {
        int index = new Random().nextInt(colors.length);
        return colors[index];
    }

    public static int getRandomSpeed() {
        // nextInt(800) gives a whole number from 0 to 799.
        return new Random().nextInt(800);
    }

    public static float getRandomTextSize() {
        // 20 plus a value from 0 to 9 gives a size from 20 to 29.
        return 20 + new Random().nextInt(10);
    }

}
