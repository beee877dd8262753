/*
 * Maps send-status codes 1 to 3 to normal, abnormal and all orders, with lookup by code and
 * identity checks for each constant.
 */
package com.ixdeto.mbgw.sdk.enums;

import java.util.Arrays;

public enum CanSendStatusEnum {
    NORMAL(1, "正常订单"),
    ABNORMAL(2, "异常订单"),
    ALL(3, "全部订单");

    private final int code;
    private final String desc;

    CanSendStatusEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * 获取默认发货状态（正常订单）
     */
    public static CanSendStatusEnum getDefault() {
        return NORMAL;
    }

    /**
     * 根据编码获取发货状态
     */
    public static CanSendStatusEnum getByCode(int code) {
        // Unknown codes fall back to NORMAL rather than failing, so getByCode(9) returns NORMAL.
        return Arrays.stream(values())
                .filter(status -> status.code == code)
                .findFirst()
                .orElse(getDefault());
    }

    // 状态判断方法
    public boolean isNormal() { return this == NORMAL; }
    public boolean isAbnormal() { return this == ABNORMAL; }
    public boolean isAll() { return this == ALL; }

    // Getter
    public int getCode() { return code; }
    public String getDesc() { return desc; }
}
