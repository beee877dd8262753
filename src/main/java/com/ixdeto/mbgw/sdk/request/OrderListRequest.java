package com.ixdeto.mbgw.sdk.request;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 订单列表查询请求类（继承通用请求基类）
 * 封装订单列表查询接口的参数处理逻辑
 * 接口名称：order-get-order-list-new
 */
public class OrderListRequest extends MbGwRequest {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 9082403379465305404L;

    /**
     * 无参构造方法：调用父类构造，指定该接口的API名称
     */
    public OrderListRequest() {
        // Fixed API name for this request type.
        super("order-get-order-list-new"); // 必须指定具体接口名，与父类构造强制接口名匹配
    }

    /**
     * 设置页码（大于等于0）
     * @param page 页码，≥0
     * @return 链式调用（当前对象）
     * @throws IllegalArgumentException 页码小于0时抛出
     */
    public OrderListRequest setPage(int page) {
        // Page zero is allowed, and the value is sent under the key "cursor", not "page".
        if (page < 0) {
            throw new IllegalArgumentException("页码必须大于等于0");
        }
        addParam("cursor", page);
        return this;
    }

    /**
     * 设置每页条数（1-1000）
     * @param pageSize 每页条数，1-1000
     * @return 链式调用（当前对象）
     * @throws IllegalArgumentException 条数不在1-1000范围时抛出
     */
    public OrderListRequest setPageSize(int pageSize) {
        // The range 1 to 1000 is enforced here and sent as "maxRows". For example, 0 or 1001
        // throws.
        if (pageSize < 1 || pageSize > 1000) {
            throw new IllegalArgumentException("每页条数必须在1-1000之间");
        }
        addParam("maxRows", pageSize);
        return this;
    }

    /**
     * 设置更新时间开始时间（yyyy-MM-dd HH:mm:ss格式）
     * @param startTime 开始时间
     * @return 链式调用（当前对象）
     */
    public OrderListRequest setUpdateTimeStart(Date startTime) {
        // A null Date is still stored, with a null value under the key.
        addParam("updateTimeStart", formatDate(startTime)); // 格式化时间为接口要求的字符串
        return this;
    }

    /**
     * 设置更新时间结束时间（yyyy-MM-dd HH:mm:ss格式）
     * @param endTime 结束时间
     * @return 链式调用（当前对象）
     */
    public OrderListRequest setUpdateTimeEnd(Date endTime) {
        addParam("updateTimeEnd", formatDate(endTime)); // 格式化时间为接口要求的字符串
        return this;
    }

    /**
     * 设置订单状态（可选）
     * @param status 订单状态
     * @return 链式调用（当前对象）
     */
    public OrderListRequest setOrderStatus(String status) {
        // Status, canSend, source and shopId are not checked, so null values are stored as given.
        addParam("status", status);
        return this;
    }

    /**
     * 设置可发货状态
     * @param canSend 可发货状态
     * @return 链式调用（当前对象）
     */
    public OrderListRequest setCanSend(String canSend) {
        addParam("canSend", canSend);
        return this;
    }

    /**
     * 设置订单来源（可选）
     * @param source 订单来源
     * @return 链式调用（当前对象）
     */
    public OrderListRequest setOrderSource(String source) {
        // This key uses snake_case, unlike the other camelCase keys in this class.
        addParam("order_source", source);
        return this;
    }

    /**
     * 设置门店ID（可选）
     * @param shopId 门店ID
     * @return 链式调用（当前对象）
     */
    public OrderListRequest setShopId(String shopId) {
        addParam("shopId", shopId);
        return this;
    }

    /**
     * 格式化Date为yyyy-MM-dd HH:mm:ss字符串
     * @param date 待格式化的时间
     * @return 格式化后的字符串
     */
    private String formatDate(Date date) {
        if (date == null) {
            return null; // 空值返回null
        }
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the JVM default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }
}
