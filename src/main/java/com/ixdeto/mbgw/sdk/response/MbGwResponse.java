/*
 * Turns a gateway reply body into a typed result: parse builds a base or subclass instance, and
 * fill copies code, message and data, converted to the requested type, and keeps the raw text.
 * Success is judged only from the code inside the body, so HTTP 201 with code 200 counts as
 * success and an empty body counts as failure.
 */
package com.ixdeto.mbgw.sdk.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Optional;

/**
 * 通用响应类
 * 响应体格式：{"code":200,"message":"...","data":...}，code为200表示成功
 * @param <T> data的类型
 */
public class MbGwResponse<T> implements Serializable {

    private static final long serialVersionUID = -6207531914805377062L;

    /**
     * 成功响应码
     */
    private static final int SUCCESS_CODE = 200;

    /**
     * 响应码
     */
    private int code;

    /**
     * 响应信息
     */
    private String message;

    /**
     * 响应数据
     */
    private T data;

    /**
     * 原始响应文本
     */
    private String rawResponse;

    /**
     * 解析JSON响应
     * @param json 响应JSON字符串
     * @param dataType data的类型
     * @return 解析后的响应对象
     */
    public static <T> MbGwResponse<T> parse(String json, Class<T> dataType) {
        return fill(new MbGwResponse<T>(), json, dataType);
    }

    /**
     * 解析JSON响应为指定的响应子类
     * @param json 响应JSON字符串
     * @param responseType 响应子类（需有无参构造方法）
     * @param dataType data的类型
     * @return 解析后的响应对象
     */
    public static <R extends MbGwResponse<T>, T> R parse(String json, Class<R> responseType, Class<T> dataType) {
        try {
            // The subclass needs a no-argument constructor that reflection can call; any
            // reflective failure is rethrown as IllegalArgumentException naming the class.
            return fill(responseType.getDeclaredConstructor().newInstance(), json, dataType);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("无法创建响应对象：" + responseType.getName(), e);
        }
    }

    private static <R extends MbGwResponse<T>, T> R fill(R response, String json, Class<T> dataType) {
        // Private fields cannot be reached through a value typed by the type variable R, so the
        // same object is viewed as MbGwResponse<T> to assign them.
        MbGwResponse<T> target = response;
        // 空响应体（如204）按无响应码处理，即不成功
        JSONObject body = Optional.ofNullable(JSON.parseObject(json)).orElseGet(JSONObject::new);
        // With the empty-object fallback a missing code reads as 0, so isSuccess is false.
        target.code = body.getIntValue("code");
        target.message = body.getString("message");
        target.rawResponse = json;
        try {
            target.data = body.getObject("data", dataType);
        } catch (JSONException e) {
            // data与所给类型不符（如数组按对象解析）时不填充，调用方可用原始响应重新解析
        }
        return response;
    }

    /**
     * 判断是否成功（code为200）
     */
    public boolean isSuccess() {
        return code == SUCCESS_CODE;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
