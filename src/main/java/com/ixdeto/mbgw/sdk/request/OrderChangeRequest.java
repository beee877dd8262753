package com.ixdeto.mbgw.sdk.request;

import java.util.List;

/**
 * 订单变更请求类（继承通用请求基类）
 * 用于调整订单状态
 * 接口名称固定为：order-do-change-order
 *
 */
public class OrderChangeRequest extends MbGwRequest {

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = -2534291085361653387L;

    /**
     * 无参构造方法：初始化接口名称
     */
    public OrderChangeRequest() {
        // This constructor adds no platformOrderId, so the caller must add it with addParam.
        super("order-do-change-order"); // 调用父类构造方法，传入固定接口名
    }

    /**
     * 带订单编号的构造方法（校验必填参数）
     * @param platformOrderId 订单编号（不可为空）
     * @throws IllegalArgumentException 订单编号为空时抛出
     */
    public OrderChangeRequest(String platformOrderId) {
        super("order-do-change-order"); // 调用父类构造方法

        // 校验必填参数：订单编号不可为空
        if (platformOrderId == null || platformOrderId.isEmpty()) {
            // Rejected at construction time, so every request built this way carries a non-empty
            // platformOrderId.
            throw new IllegalArgumentException("订单编号（platformOrderId）不能为空");
        }

        addParam("platformOrderId", platformOrderId); // 调用父类方法添加参数
    }

    /**
     * 设置备注（链式调用）
     * @param remark 备注（可选）
     * @return 当前对象（支持链式调用）
     */
    public OrderChangeRequest setRemark(String remark) {
        // Null or empty leaves any remark added earlier in place rather than clearing it.
        if (remark == null || remark.isEmpty()) {
            return this; // 空值不添加参数
        }
        addParam("remark", remark);
        return this;
    }

 
    /**
     * 设置自定义标签ID（链式调用）
     * @param labelIdList 标签ID列表（可选）
     * @return 当前对象（支持链式调用）
     */
    public OrderChangeRequest setLabelId(List<String> labelIdList) {
        if (labelIdList == null || labelIdList.isEmpty()) {
            return this; // 空值不添加参数
        }
        // The List is stored by reference. Changing it later changes what this request sends.
        addParam("labelId", labelIdList); // 直接传递List对象
        return this;
    }

    /**
     * 设置标签类型（链式调用）
     * @param labelType 标签类型（可选）
     * @return 当前对象（支持链式调用）
     */
    public OrderChangeRequest setLabelType(Integer labelType) {
        // Null is skipped, but any Integer, including zero or a negative value, is passed on
        // unchecked.
        if (labelType == null) {
            return this; // 空值不添加参数
        }
        addParam("labelType", labelType);
        return this;
    }

}
