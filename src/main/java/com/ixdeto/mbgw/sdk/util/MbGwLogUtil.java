package com.ixdeto.mbgw.sdk.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志工具类
 * SDK各类统一从这里获取slf4j日志实例
 */
public class MbGwLogUtil {

    /**
     * 获取日志实例
     * @param clazz 使用日志的类
     * @return slf4j日志实例
     */
    public static Logger getLogger(Class<?> clazz) {
        // Each logger is named after the given class.
        return LoggerFactory.getLogger(clazz);
    }
}
