/*
 * Keeps a per-thread map from key to ordered, duplicate-free messages; adding the same text twice
 * stores it once, and reading a key removes it.
 */
package com.branovik.base.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * 在当前线程内收集提示消息（按key分组、去重、保持顺序）
 */
public class ThreadMsgUtil {

    private static final ThreadLocal<Map<String, LinkedHashSet<String>>> MAP_MSG = ThreadLocal.withInitial(HashMap::new);

    public static void addMapMsg2(String key, String msg) {
        MAP_MSG.get().computeIfAbsent(key, k -> new LinkedHashSet<>()).add(msg);
    }

    /**
     * 取出并清除 key 下的消息，没有时返回null
     */
    public static LinkedHashSet<String> getMapMsg2(String key) {
        return MAP_MSG.get().remove(key);
    }
}
