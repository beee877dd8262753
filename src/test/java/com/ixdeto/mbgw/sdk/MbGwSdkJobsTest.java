/*
 * Drives each job end to end through the SDK's own clients against a fresh MbGwGatewayStub on a
 * free local port, then reads the orders back through the list call to check the effect. Key and
 * token come from mbgw-sdk.properties on the classpath, the same file the gateway loads, so
 * signatures match. MbGwSdkConfig is static shared state, so it is re-initialised before every
 * test and tests that point it elsewhere restore or overwrite it.
 */
package com.ixdeto.mbgw.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdeto.Main;
import com.ixdeto.mbgw.sdk.client.MbGwClientImpl;
import com.ixdeto.mbgw.sdk.config.MbGwSdkConfig;
import com.ixdeto.mbgw.sdk.enums.CanSendStatusEnum;
import com.ixdeto.mbgw.sdk.enums.OrderStatusEnum;
import com.ixdeto.mbgw.sdk.request.DeliverOrderRequest;
import com.ixdeto.mbgw.sdk.request.MbGwRequest;
import com.ixdeto.mbgw.sdk.request.OrderChangeRequest;
import com.ixdeto.mbgw.sdk.request.OrderListRequest;
import com.ixdeto.mbgw.sdk.response.DeliverOrderResponse;
import com.ixdeto.mbgw.sdk.response.MbGwResponse;
import com.ixdeto.mbgw.sdk.response.OrderChangeResponse;
import com.ixdeto.mbgw.stub.MbGwGatewayStub;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 每个任务一个测试：经由 SDK 自身的客户端，对每次新启动的网关替身（空闲端口）发请求
 */
class MbGwSdkJobsTest {

    private MbGwGatewayStub gateway;
    private String apiKey;
    private String apiToken;
    private String baseUrl;

    @BeforeEach
    void startGateway() throws IOException {
        Properties app = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("mbgw-sdk.properties")) {
            app.load(in);
        }
        apiKey = app.getProperty("mbgw.apiKey");
        apiToken = app.getProperty("mbgw.apiToken");
        // Port 0 lets the server pick any free port, so the real port is read back for the base
        // URL.
        gateway = new MbGwGatewayStub(0);
        baseUrl = "http://127.0.0.1:" + gateway.getPort() + "/api/v2";
        MbGwSdkConfig.init(apiKey, apiToken, baseUrl);
    }

    @AfterEach
    void stopGateway() {
        gateway.stop();
    }

    @Test
    void mainShipsOrderOne() {
        // Main ships order 1; order 4 was already in status 3, so both are listed afterwards.
        Main.main(new String[0]);

        assertArrayEquals(new String[] {"1", "4"}, ids(new OrderListRequest().setOrderStatus("3")));
    }

    @Test
    void deliverShipsAnUnshippedOrderOnce() {
        // Order 2 starts unshipped, so the first delivery succeeds and echoes its id.
        DeliverOrderResponse shipped = MabangOrderClient.doDeliverOrder(new DeliverOrderRequest("2"));
        assertTrue(shipped.isShipSuccess());
        assertEquals("2", shipped.getData()[0].getPlatformOrderId());

        // The same order is now shipped, so a second delivery is refused with the gateway's
        // message.
        DeliverOrderResponse again = MabangOrderClient.doDeliverOrder(new DeliverOrderRequest("2"));
        assertFalse(again.isShipSuccess());
        assertEquals("订单当前状态不可发货：2", again.getMessage());

        assertTrue(DoOrderClient.doDeliverOrder(new DeliverOrderRequest("3")).isShipSuccess());
        // Deliveries from both clients reach the same gateway: orders 2 and 3 join order 4 in
        // status 3.
        assertArrayEquals(new String[] {"2", "3", "4"}, ids(new OrderListRequest().setOrderStatus("3")));
    }

    @Test
    void changeStoresRemarkAndLabels() {
        // The change call echoes the updated order, so its labelId list is checked directly from
        // the reply.
        OrderChangeResponse changed = MabangOrderClient.doChangeOrder(new OrderChangeRequest("2")
                .setRemark("加急发货").setLabelId(Arrays.asList("7", "8")).setLabelType(2));
        assertTrue(changed.isSuccess());
        assertEquals(Arrays.asList("7", "8"), changed.getData().getJSONArray("labelId"));

        // The first order of shop 1002 in status 2 is expected to be order 2, read back to prove
        // remark and labelType were stored.
        JSONObject order = orders(new OrderListRequest().setShopId("1002").setOrderStatus("2")).getJSONObject(0);
        assertEquals("加急发货", order.getString("remark"));
        assertEquals(2, order.getIntValue("labelType"));
    }

    @Test
    void listFiltersAndPages() throws ParseException {
        // setOrderStatus takes a string, so the enum code is turned into one.
        String unshipped = String.valueOf(OrderStatusEnum.ALL_UNSHIPPED.getCode());
        assertArrayEquals(new String[] {"1", "2", "3"}, ids(new OrderListRequest().setOrderStatus(unshipped)));
        assertArrayEquals(new String[] {"4", "5"},
                ids(new OrderListRequest().setOrderStatus(String.valueOf(OrderStatusEnum.ALL_SHIPPED.getCode()))));
        // Of the unshipped orders 1, 2 and 3, only 1 and 3 belong to shop 1001.
        assertArrayEquals(new String[] {"1", "3"}, ids(new OrderListRequest().setOrderStatus(unshipped).setShopId("1001")));
        assertArrayEquals(new String[] {"3"},
                ids(new OrderListRequest().setCanSend(String.valueOf(CanSendStatusEnum.ABNORMAL.getCode()))));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Only orders 2 and 3 have update times inside this window.
        assertArrayEquals(new String[] {"2", "3"}, ids(new OrderListRequest()
                .setUpdateTimeStart(format.parse("2026-12-02 09:00:00")).setUpdateTimeEnd(format.parse("2026-12-03 10:00:00"))));
        // Pages count from 0: page 1 of size 2 skips orders 1 and 2 and returns the third and
        // fourth, 3 and 4.
        assertArrayEquals(new String[] {"3", "4"}, ids(new OrderListRequest().setPage(1).setPageSize(2)));
    }

    @Test
    void fileParamIsSentAsForm(@TempDir Path dir) throws IOException {
        // The content is 14 bytes and the name is non-ASCII, so the reply checks both byte count
        // and that the file name survives encoding.
        Path file = Files.write(dir.resolve("面单.pdf"), "%PDF-1.4 label".getBytes(StandardCharsets.UTF_8));

        // A file parameter makes the client send a multipart form; the gateway answers with one
        // entry per file part giving field, file name and size.
        MbGwResponse<JSONArray> answer = new MbGwClientImpl()
                .execute(new MbGwRequest("order-upload-file").addFileParam("label", file.toString())
                        .addParam("remark", "@仓库 面单已更新").addParam("labelId", Arrays.asList("7")), JSONArray.class);

        assertTrue(answer.isSuccess(), answer.getMessage());
        JSONObject part = answer.getData().getJSONObject(0);
        assertEquals("label", part.getString("field"));
        assertEquals("面单.pdf", part.getString("fileName"));
        assertEquals(14, part.getIntValue("size"));
    }

    @Test
    void answersOtherThan200AreRead(@TempDir Path dir) throws IOException {
        // A plain server is used so the client can be fed HTTP statuses other than 200.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/created", exchange -> {
            byte[] out = "{\"code\":200,\"message\":\"success\",\"data\":[]}".getBytes(StandardCharsets.UTF_8);
            // The body is JSON with code 200 but the status is 201, so the client must read the
            // body whatever the status.
            exchange.sendResponseHeaders(201, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        bare.createContext("/no-content", exchange -> {
            // Length -1 sends a 204 with no body at all.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        bare.start();
        String bareUrl = "http://127.0.0.1:" + bare.getAddress().getPort();
        try {
            MbGwSdkConfig.init(apiKey, apiToken, bareUrl + "/created");
            Path file = Files.write(dir.resolve("a.txt"), new byte[] {1});
            // Success here comes from the body's code, not from the 201 status.
            assertTrue(new MbGwClientImpl().execute(new MbGwRequest("order-upload-file").addFileParam("file", file.toString()), JSONArray.class).isSuccess());

            MbGwSdkConfig.init(apiKey, apiToken, bareUrl + "/no-content");
            MbGwResponse<JSONObject> empty = new MbGwClientImpl().execute(new OrderListRequest());
            // An empty body gives code 0 and an empty raw response instead of an exception.
            assertFalse(empty.isSuccess());
            assertEquals("", empty.getRawResponse());
        } finally {
            bare.stop(0);
        }
    }

    @Test
    void settingsSignEveryCall() {
        try {
            // A wrong token makes the signature differ from the gateway's, so it refuses the call.
            MbGwSdkConfig.init(apiKey, "wrong-token", baseUrl);
            MbGwResponse<JSONObject> refused = new MbGwClientImpl().execute(new OrderListRequest());
            assertFalse(refused.isSuccess());
            assertEquals("签名校验失败", refused.getMessage());

            // The two-argument init rejects an empty key.
            assertThrows(IllegalArgumentException.class, () -> MbGwSdkConfig.init("", apiToken));
        } finally {
            // Restores the working settings even when an assertion fails.
            MbGwSdkConfig.init(apiKey, apiToken, baseUrl);
        }
    }

    /**
     * Fails with the gateway's message when the call is not successful, then returns the orders
     * array from data.
     */
    private static JSONArray orders(OrderListRequest request) {
        MbGwResponse<JSONObject> answer = new MbGwClientImpl().execute(request);
        assertTrue(answer.isSuccess(), answer.getMessage());
        return answer.getData().getJSONArray("orders");
    }

    private static String[] ids(OrderListRequest request) {
        // Keeps the gateway's order so arrays can be compared position by position.
        return orders(request).stream().map(o -> ((JSONObject) o).getString("platformOrderId")).toArray(String[]::new);
    }
}
