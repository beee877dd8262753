/*
 * Reply of the order-change call, whose data is kept as an untyped JSONObject holding the changed
 * order.
 */
package com.ixdeto.mbgw.sdk.response;

import com.alibaba.fastjson.JSONObject;

/**
 * 订单变更响应实体类（data为变更后的订单）
 */
public class OrderChangeResponse extends MbGwResponse<JSONObject> {

    private static final long serialVersionUID = 2087461173591126847L;

    /**
     * 解析JSON响应为OrderChangeResponse实例
     * @param json 订单变更接口返回的JSON字符串
     * @return 解析后的响应对象
     */
    public static OrderChangeResponse parse(String json) {
        // Relies on the implicit public no-argument constructor.
        return MbGwResponse.parse(json, OrderChangeResponse.class, JSONObject.class);
    }
}
