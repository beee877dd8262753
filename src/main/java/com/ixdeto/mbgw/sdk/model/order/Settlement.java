/*
 * Carries an order's settlement time and its time zone; fastjson reads and writes settlement_time
 * with the pattern yyyy-MM-dd HH:mm:ss and time_zone as plain text.
 */
package com.ixdeto.mbgw.sdk.model.order;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

/**
 * 结算信息对象
 * 用于封装订单的结算数据
 */
public class Settlement implements Serializable {

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 5579079752518114085L;

    /**
     * 结算时间
     * JSONField注解指定了JSON字段名为"settlement_time"，并设置日期格式为"yyyy-MM-dd HH:mm:ss"
     */
    @JSONField(name = "settlement_time", format = "yyyy-MM-dd HH:mm:ss")
    private Date settlementTime;

    /**
     * 时区信息
     * JSONField注解指定了JSON字段名为"time_zone"
     */
    @JSONField(name = "time_zone")
    private String timeZone;

    /**
     * 获取结算时间
     * @return 结算时间
     */
    public Date getSettlementTime() {
        // Returns the stored Date object itself, so changing it changes this settlement.
        return settlementTime;
    }

    /**
     * 设置结算时间
     * @param settlementTime 结算时间
     */
    public void setSettlementTime(Date settlementTime) {
        this.settlementTime = settlementTime;
    }

    /**
     * 获取时区信息
     * @return 时区信息
     */
    public String getTimeZone() {
        // The date pattern holds no zone, so this string is the only zone information kept with
        // the settlement time.
        return timeZone;
    }

    /**
     * 设置时区信息
     * @param timeZone 时区信息
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
