/*
 * Builds the ship-order call: a request fixed to the order-do-deliver-order API whose only
 * parameter is the platformOrderId of the order to ship.
 */
package com.ixdeto.mbgw.sdk.request;

/**
 * 订单发货请求类（继承通用请求基类）
 * 接口名称固定为：order-do-deliver-order
 */
public class DeliverOrderRequest extends MbGwRequest {

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 7160452367018324395L;

    /**
     * 带订单编号的构造方法
     * @param platformOrderId 订单编号
     */
    public DeliverOrderRequest(String platformOrderId) {
        super("order-do-deliver-order"); // 调用父类构造方法，传入固定接口名
        addParam("platformOrderId", platformOrderId);
    }
}
