/*
 * Checks the local rules the jobs depend on, with no gateway: page and page-size bounds on the
 * list request, refusal of empty parameter keys and file paths, and how unknown status codes are
 * converted.
 */
package com.ixdeto.mbgw.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixdeto.mbgw.sdk.enums.CanSendStatusEnum;
import com.ixdeto.mbgw.sdk.enums.OrderStatusEnum;
import com.ixdeto.mbgw.sdk.request.MbGwRequest;
import com.ixdeto.mbgw.sdk.request.OrderListRequest;

import org.junit.jupiter.api.Test;

/**
 * 各任务所依赖的规则：请求参数校验与状态码转换
 */
class MbGwSdkRulesTest {

    @Test
    void listPagingBounds() {
        // Page 0 and page sizes 1 and 1000 are the accepted edges; the last size set wins and is
        // stored as maxRows.
        OrderListRequest request = new OrderListRequest().setPage(0).setPageSize(1).setPageSize(1000);
        assertEquals(1000, request.getParams().get("maxRows"));
        assertThrows(IllegalArgumentException.class, () -> request.setPage(-1));
        assertThrows(IllegalArgumentException.class, () -> request.setPageSize(0));
        // One below the page minimum and one beyond each page-size bound are refused.
        assertThrows(IllegalArgumentException.class, () -> request.setPageSize(1001));
    }

    @Test
    void requestRefusesEmptyKeyAndFilePath() {
        MbGwRequest request = new MbGwRequest("order-upload-file");
        assertThrows(IllegalArgumentException.class, () -> request.addParam("", "1"));
        assertThrows(IllegalArgumentException.class, () -> request.addFileParam("label", ""));
    }

    @Test
    void statusCodes() {
        // An unknown code 99 falls back to NORMAL for the send status but gives an empty Optional
        // for the order status.
        assertEquals(CanSendStatusEnum.NORMAL, CanSendStatusEnum.getByCode(99));
        assertFalse(OrderStatusEnum.getByCode(99).isPresent());
    }
}
