package com.ixdeto.mbgw.sdk.client;

import com.alibaba.fastjson.JSONObject;
import com.ixdeto.mbgw.sdk.request.MbGwRequest;
import com.ixdeto.mbgw.sdk.response.MbGwResponse;

public interface MbGwClient {
    /**
     * 执行API请求
     * @param request API请求
     * @param dataType 数据类型
     * @param <T> 数据类型
     * @return 响应结果
     */
    <T> MbGwResponse<T> execute(MbGwRequest request, Class<T> dataType);
    
    /**
     * 执行API请求
     * @param request API请求
     * @return 响应结果
     */
    default MbGwResponse<JSONObject> execute(MbGwRequest request) {
        // Without a data type, the response payload is parsed as a generic JSON object.
        return execute(request, JSONObject.class);
    }
}
