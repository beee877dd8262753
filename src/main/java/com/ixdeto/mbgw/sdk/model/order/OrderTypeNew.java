/*
 * Holds an order's labels split into two lists, normal and abnormal, which fastjson maps to and
 * from the JSON keys normalLabels and abnormalLabels through the getters and setters.
 */
package com.ixdeto.mbgw.sdk.model.order;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class OrderTypeNew implements Serializable {

    private static final long serialVersionUID = 3466937917655275157L;

    /**
     * 订单标签分类列表:正常标签
     */
    @JSONField(name = "normalLabels")
    private List<OrderLabel>  normalLabels;

    /**
     * 订单标签分类列表:异常标签
     */
    @JSONField(name = "abnormalLabels")
    private List<OrderLabel> abnormalLabels;

    public List<OrderLabel> getNormalLabels() {
        // Returns the stored list itself, so changes made through it show in this object; it stays
        // null until set or deserialized.
        return normalLabels;
    }

    public void setNormalLabels(List<OrderLabel> normalLabels) {
        this.normalLabels = normalLabels;
    }

    public List<OrderLabel> getAbnormalLabels() {
        return abnormalLabels;
    }

    public void setAbnormalLabels(List<OrderLabel> abnormalLabels) {
        this.abnormalLabels = abnormalLabels;
    }
}
