package com.ixdeto.mbgw.sdk.model.order;

import java.io.Serializable;

/**
 * 订单标签对象
 * 用于封装订单的正常/异常标签
 */
public class OrderLabel implements Serializable {

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = -3318054712294587613L;
}
