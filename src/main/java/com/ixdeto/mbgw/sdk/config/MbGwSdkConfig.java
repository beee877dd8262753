/*
 * Holds process-wide gateway settings as static state. On first use of the class it loads key,
 * token and base URL from a classpath properties file if one exists, and init can overwrite them
 * later. Every getter checks that key and token are set and throws IllegalStateException
 * otherwise, so the properties file or an init call must come before the first request. The base
 * URL starts at the default and is replaced only by a non-empty value.
 */
package com.ixdeto.mbgw.sdk.config;

import com.ixdeto.mbgw.sdk.util.MbGwLogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;

public class MbGwSdkConfig {
    // 日志
    private static final Logger log = MbGwLogUtil.getLogger(MbGwSdkConfig.class);
    
    // 默认API基础URL
    private static final String DEFAULT_BASE_URL = "https://gwapi.mabangerp.com/api/v2";
    
    // 配置文件名称
    private static final String CONFIG_FILE = "mbgw-sdk.properties";
    
    // API_KEY
    private static String apiKey;
    
    // API_TOKEN
    private static String apiToken;
    
    // API基础URL
    private static String baseUrl = DEFAULT_BASE_URL;
    
    static {
        // 初始化时尝试从配置文件加载
        loadFromProperties();
    }
    
    /**
     * 从配置文件加载配置
     */
    private static void loadFromProperties() {
        // A missing resource yields null, which try-with-resources accepts; the stream is closed
        // after loading.
        try (InputStream is = MbGwSdkConfig.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
            if (is != null) {
                Properties props = new Properties();
                props.load(is);
                
                // Absent properties leave key or token null, which later makes checkInit fail.
                apiKey = props.getProperty("mbgw.apiKey");
                apiToken = props.getProperty("mbgw.apiToken");
                String url = props.getProperty("mbgw.baseUrl");
                if (url != null && !url.isEmpty()) {
                    baseUrl = url;
                }
                
                log.info("从配置文件[{}]加载SDK配置完成", CONFIG_FILE);
            } else {
                log.warn("未找到配置文件[{}]，将使用代码初始化或默认配置", CONFIG_FILE);
            }
        } catch (IOException e) {
            // A read failure is only logged; the class still loads, with key and token unset.
            log.error("加载配置文件[{}]失败", CONFIG_FILE, e);
        }
    }
    
    /**
     * 初始化SDK（设置ApiKey和ApiToken）
     * @param apiKey API_KEY
     * @param apiToken API_TOKEN
     */
    public static void init(String apiKey, String apiToken) {
        // Rejects null or empty values before touching state, so a failed call leaves earlier
        // settings intact.
        if (apiKey == null || apiKey.isEmpty() || apiToken == null || apiToken.isEmpty()) {
            log.error("初始化失败：API_KEY和API_TOKEN不能为空");
            throw new IllegalArgumentException("API_KEY和API_TOKEN不能为空");
        }
        MbGwSdkConfig.apiKey = apiKey;
        MbGwSdkConfig.apiToken = apiToken;
        log.info("SDK初始化成功（API_KEY：{}）", maskApiKey(apiKey));
    }
    
    /**
     * 初始化SDK（设置ApiKey、ApiToken和基础URL）
     * @param apiKey API_KEY
     * @param apiToken API_TOKEN
     * @param baseUrl API基础URL
     */
    public static void init(String apiKey, String apiToken, String baseUrl) {
        // Key and token are validated and stored first, so an invalid pair throws before the URL
        // changes; a null or empty URL keeps the current one.
        init(apiKey, apiToken);
        if (baseUrl != null && !baseUrl.isEmpty()) {
            MbGwSdkConfig.baseUrl = baseUrl;
            log.info("SDK基础URL已设置为：{}", baseUrl);
        }
    }
    
    // 脱敏显示API_KEY
    private static String maskApiKey(String apiKey) {
        // Keys of eight characters or fewer are fully hidden; a 10-character key abcdefghij logs
        // as abcd******ghij.
        if (apiKey.length() <= 8) {
            return "******";
        }
        return apiKey.substring(0, 4) + "******" + apiKey.substring(apiKey.length() - 4);
    }
    
    /**
     * 获取API_KEY
     */
    public static String getApiKey() {
        checkInit();
        return apiKey;
    }
    
    /**
     * 获取API_TOKEN
     */
    public static String getApiToken() {
        checkInit();
        return apiToken;
    }
    
    /**
     * 获取API基础URL
     */
    public static String getBaseUrl() {
        // Requires key and token even though the URL always has a value.
        checkInit();
        return baseUrl;
    }
    
    // 检查是否初始化
    private static void checkInit() {
        // Only null counts as unset here, so empty values read from the properties file pass this
        // check.
        if (apiKey == null || apiToken == null) {
            log.error("SDK未初始化，请先调用MbGwSdkConfig.init()");
            throw new IllegalStateException("SDK未初始化，请先调用MbGwSdkConfig.init()");
        }
    }
}
