/*
 * Models the result of an order shipping call: the generic base response carries an array of Data
 * entries, each holding one platform order id. The parse method fills it from JSON by passing both
 * this class and Data[].class to the base parser.
 */
package com.ixdeto.mbgw.sdk.response;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 订单发货响应实体类
 */
public class DeliverOrderResponse extends MbGwResponse<DeliverOrderResponse.Data[]> {

    private static final long serialVersionUID = 5443459144964411859L;

    /**
     * 成功返回的数据（数组：包含订单标识）
     */
    public static class Data implements Serializable {

        /**
         * Each Data entry holds only the platform order id that the call returned.
         */
        private static final long serialVersionUID = -4536470251522676220L;
        /**
         * 成功的平台订单号
         */
        @JSONField(name = "platformOrderId")
        private String platformOrderId;

        // Getter & Setter
        public String getPlatformOrderId() {
            return platformOrderId;
        }

        public void setPlatformOrderId(String platformOrderId) {
            this.platformOrderId = platformOrderId;
        }
    }

    /**
     * 解析JSON响应为DeliverOrderResponse实例
     * @param json 发货接口返回的JSON字符串
     * @return 解析后的响应对象
     */
    public static DeliverOrderResponse parse(String json) {
        // 复用父类parse方法，指定泛型为Data数组，自动完成JSON转换
        return MbGwResponse.parse(json, DeliverOrderResponse.class, Data[].class);
    }

    /**
     * 判断是否发货成功（业务维度）
     * @return true=发货成功，false=发货失败
     */
    public boolean isShipSuccess() {
        // Ship success is just the base isSuccess result; the Data array is not checked here.
        return isSuccess();
    }
}
