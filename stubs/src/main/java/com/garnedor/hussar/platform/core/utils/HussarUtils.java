package com.garnedor.hussar.platform.core.utils;

import org.springframework.util.ObjectUtils;

/**
 * 替身：代替 Hussar 平台核心的 HussarUtils，判空交给 Spring 的 ObjectUtils
 */
public class HussarUtils {

    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }
}
