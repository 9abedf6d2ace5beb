/*
 * Collects flag values in insertion order, keeping each distinct value once.
 */
package com.options.hint;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 解码提示配置：记录加入的标志位
 */
public class HintConfig {

    private final Set<Integer> flags = new LinkedHashSet<>();

    public void addFlag(int flag) {
        flags.add(flag);
    }
}
