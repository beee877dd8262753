/*
 * Executes a gateway request in five steps. It splits the parameters into text values and file
 * paths, then wraps the text values as the data field of a map with api name, app key, access
 * token and a seconds timestamp. It signs that map's JSON and posts it as a multipart form when a
 * file is present, or as a JSON body otherwise. The response text is parsed into the caller's data
 * type and logged with its elapsed time, and any exception is logged and rethrown unchanged.
 */
package com.ixdeto.mbgw.sdk.client;

import com.alibaba.fastjson.JSON;
import com.ixdeto.mbgw.sdk.config.MbGwSdkConfig;
import com.ixdeto.mbgw.sdk.request.MbGwRequest;
import com.ixdeto.mbgw.sdk.response.MbGwResponse;
import com.ixdeto.mbgw.sdk.util.MbGwHttpUtil;
import com.ixdeto.mbgw.sdk.util.MbGwLogUtil;
import com.ixdeto.mbgw.sdk.util.MbGwSignUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class MbGwClientImpl implements MbGwClient {
    // 日志实例
    private static final Logger log = MbGwLogUtil.getLogger(MbGwClientImpl.class);

    @Override
    public <T> MbGwResponse<T> execute(MbGwRequest request, Class<T> dataType) {
        // Start time for the elapsed time logged on success, on failure and on exception.
        long startTime = System.currentTimeMillis();
        String apiName = request.getApiName();

        log.info("开始调用API：{}（请求ID：{}）", apiName, System.currentTimeMillis());

        try {
            // 1. 参数拆分（文本参数/文件参数）
            Map<String, Object> textParams = new HashMap<>();
            Map<String, String> fileParams = new HashMap<>();
            // textParams and fileParams are filled in place; the returned flag decides between the
            // form path and the JSON path.
            boolean hasFile = splitParams(request.getParams(), textParams, fileParams);
            log.info("API[{}]参数拆分完成：文本参数{}个，文件参数{}个", apiName, textParams.size(), fileParams.size());

            // 2. 构建必传参数并合并业务参数
            Map<String, Object> baseParams = buildBaseParams(request, textParams);
            // Serialized before the token is masked, so the signed text and the JSON body carry
            // the real token.
            String requestJson = JSON.toJSONString(baseParams);
            // 日志中隐藏accesstoken
            Map<String, Object> loggedParams = new HashMap<>(baseParams);
            // loggedParams is a separate map, so replacing the token here changes only the log
            // line, not baseParams.
            loggedParams.put("accesstoken", "******");
            log.info("API[{}]请求参数：{}", apiName, JSON.toJSONString(loggedParams));

            // 3. 生成签名
            String sign = MbGwSignUtil.generateSign(requestJson);
            log.info("API[{}]签名生成完成：{}", apiName, sign.substring(0, 10) + "...");

            // 4. 发送请求（根据是否有文件选择不同方式）
            String responseJson;
            if (hasFile) {
                // 包含文件，表单提交
                Map<String, String> formTextParams = new HashMap<>();
                // Form fields are sent as strings: text stays as it is, other values (the data map,
                // the timestamp) go out as JSON, as they were signed; null stays null.
                baseParams.forEach((k, v) -> formTextParams.put(k, v == null || v instanceof String ? (String) v : JSON.toJSONString(v)));
                // The form request carries the signature computed over the JSON text.
                responseJson = MbGwHttpUtil.sendFormPost(formTextParams, fileParams, sign);
                log.info("API[{}]文件上传请求发送完成", apiName);
            } else {
                // 无文件，JSON提交
                responseJson = MbGwHttpUtil.sendJsonPost(requestJson, sign);
                log.info("API[{}]JSON请求发送完成", apiName);
            }
            log.info("API[{}]原始响应：{}", apiName, responseJson);

            // 5. 解析响应
            MbGwResponse<T> response = MbGwResponse.parse(responseJson, dataType);
            long costTime = System.currentTimeMillis() - startTime;

            // A failed response is only logged at warn level and is still returned, not thrown.
            if (response.isSuccess()) {
                log.info("API[{}]调用成功（耗时：{}ms，响应码：{}）",
                        apiName, costTime, response.getCode());
            } else {
                log.warn("API[{}]调用失败（耗时：{}ms，响应码：{}，信息：{}）",
                        apiName, costTime, response.getCode(), response.getMessage());
            }
            return response;

        } catch (Exception e) {
            long costTime = System.currentTimeMillis() - startTime;
            log.error("API[{}]调用异常（耗时：{}ms）", apiName, costTime, e);
            // The original exception reaches the caller after logging, including the
            // IllegalStateException from the config getter when key or token is unset.
            throw e;
        }
    }

    /**
     * 区分文本参数和文件参数（值为File对象的是文件参数）
     */
    private boolean splitParams(Map<String, Object> params, Map<String, Object> textParams, Map<String, String> fileParams) {
        // hasFile turns true at the first File value and stays true; an empty parameter map gives
        // false and an empty data map.
        boolean hasFile = false;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Only File values, added through addFileParam, count as files; every other value,
            // including null and text starting with "@", stays a text parameter.
            if (value instanceof File) {
                // 文件参数（取路径）
                String filePath = ((File) value).getPath();
                fileParams.put(key, filePath);
                hasFile = true;
            } else {
                // 文本参数
                textParams.put(key, value);
            }
        }
        return hasFile;
    }

    /**
     * 构建符合接口要求的基础参数
     */
    private Map<String, Object> buildBaseParams(MbGwRequest request, Map<String, Object> textParams) {
        // Only these five keys go at top level; all business parameters travel under data.
        Map<String, Object> baseParams = new HashMap<>();
        baseParams.put("api", request.getApiName());
        // getApiKey throws IllegalStateException when key or token is unset, which stops the call
        // before anything is sent.
        baseParams.put("appkey", MbGwSdkConfig.getApiKey());
        // The token comes from the request, not from the configured API token.
        baseParams.put("accesstoken", request.getAccessToken());
        // The textParams map itself is nested, so it serializes as a JSON object under data.
        baseParams.put("data", textParams);
        // Integer division drops the milliseconds: 1700000000999 becomes 1700000000.
        baseParams.put("timestamp", System.currentTimeMillis() / 1000);  // 秒级时间戳
        return baseParams;
    }
}
