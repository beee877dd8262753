/*
 * Maps order-status codes 2 to 7 to constants that carry a description and an unshipped flag,
 * which only ALLOCATING and ALL_UNSHIPPED set.
 */
package com.ixdeto.mbgw.sdk.enums;

import java.util.Arrays;
import java.util.Optional;

public enum OrderStatusEnum {
    ALLOCATING(2, "配货中", true),
    SHIPPED(3, "已发货", false),
    COMPLETED(4, "已完成", false),
    CANCELED(5, "已作废", false),
    ALL_UNSHIPPED(6, "所有未发货", true),
    ALL_SHIPPED(7, "所有非未发货", false);

    private final int code;
    private final String desc;
    private final boolean unshipped;

    OrderStatusEnum(int code, String desc, boolean unshipped) {
        this.code = code;
        this.desc = desc;
        this.unshipped = unshipped;
    }

    // 根据编码获取状态
    public static Optional<OrderStatusEnum> getByCode(int code) {
        // Returns an empty Optional for an unknown code such as 1, unlike the send-status lookup,
        // which falls back to a default.
        return Arrays.stream(values())
                .filter(status -> status.code == code)
                .findFirst();
    }

    // 判断是否为未发货状态
    public boolean isUnshipped() {
        return unshipped;
    }

    // 判断是否为发货及之后状态
    public boolean isShippedOrLater() {
        // The negation of the flag, so each constant is exactly one of unshipped or
        // shipped-or-later.
        return !unshipped;
    }

    // Getter方法
    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
