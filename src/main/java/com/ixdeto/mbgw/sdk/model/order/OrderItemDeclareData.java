package com.ixdeto.mbgw.sdk.model.order;

import java.io.Serializable;

/**
 * 订单商品清关信息对象
 * 用于封装订单商品的清关相关信息
 */
public class OrderItemDeclareData implements Serializable {

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 6840038265274525161L;
}
