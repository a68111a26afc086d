package com.garnedor.hussar.platform.core.utils;

import org.springframework.util.ObjectUtils;

/**
 * 替身：代替 Hussar 平台核心的 HussarUtils，只有本模块调用的成员
 */
public class HussarUtils {

    /**
     * 判断对象是否为空，交给 Spring 的 {@link ObjectUtils#isEmpty(Object)}
     *
     * @param obj 对象
     * @return 是否为空
     */
    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }
}
