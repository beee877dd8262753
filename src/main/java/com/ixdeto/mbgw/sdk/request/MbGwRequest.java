package com.ixdeto.mbgw.sdk.request;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 贝极星SDK通用请求基类
 * 封装所有请求的通用属性和方法，供子类扩展使用
 */
public class MbGwRequest implements Serializable {

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 1L;

    /**
     * API接口名称（如"order-do-change-order"）
     */
    private String apiName;

    /**
     * 请求参数Map（key为参数名，value为参数值/文件File对象）
     */
    private Map<String, Object> params = new HashMap<>();

    /**
     * Access Token
     */
    private String accessToken = "";

    /**
     * 构造方法（强制子类指定接口名称）
     * @param apiName API接口名称
     */
    public MbGwRequest(String apiName) {
        // Subclasses pass a fixed name here. Without a setApiName call, one request object only
        // ever targets one API.
        this.apiName = apiName;
    }

    /**
     * 添加普通参数
     * @param key 参数名（不可为空）
     * @param value 参数值
     * @return MbGwRequest实例（支持链式调用）
     * @throws IllegalArgumentException 参数名为空时抛出
     */
    public MbGwRequest addParam(String key, Object value) {
        // Putting the same key again silently replaces the earlier value. A null value is still
        // stored under the key.
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("参数名不能为空");
        }
        params.put(key, value);
        return this;
    }

    /**
     * 添加文件参数（以File对象保存，与普通参数区分）
     * @param key 参数名
     * @param filePath 文件路径（不可为空）
     * @return MbGwRequest实例（支持链式调用）
     * @throws IllegalArgumentException 文件路径为空时抛出
     */
    public MbGwRequest addFileParam(String key, String filePath) {
        // The key is not checked here, so a null or empty key is stored as given. Only the file
        // path is checked.
        if (filePath == null || filePath.isEmpty()) {
            throw new IllegalArgumentException("文件路径不能为空");
        }
        // A File value marks a file parameter, so a normal text parameter starting with "@" stays
        // text.
        params.put(key, new File(filePath)); // 文件参数以File对象标识
        return this;
    }

    // 接口名称
    public String getApiName() {
        return apiName;
    }
    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    // 请求参数（返回副本，避免外部修改）
    public Map<String, Object> getParams() {
        // A shallow copy: callers can't add or remove keys, but mutable values such as a List are
        // shared.
        return new HashMap<>(params);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        // Null becomes "", so toString and other callers can call isEmpty without a null check.
        this.accessToken = accessToken == null ? "" : accessToken;
    }

    @Override
    public String toString() {
        // The token is masked as "***" when set and "无" when empty. Parameter values are printed
        // in full.
        return "MbGwRequest{" +
               "apiName='" + apiName + '\'' +
               ", params=" + params +
               ", accessToken='" + (accessToken.isEmpty() ? "无" : "***") + '\'' +
               '}';
    }
}
