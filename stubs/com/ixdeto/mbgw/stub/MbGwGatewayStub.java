/*
 * 开放平台网关的替身（stand-in），不是真实网关：真实网关在这里连不上，本类只供本地运行 Main 和测试。
 * 只监听 127.0.0.1；只认 mbgw-sdk.properties 中的一个应用；订单存在内存中，
 * 每次启动都从 mbgw-gateway-orders.json 重新载入。
 */
package com.ixdeto.mbgw.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdeto.mbgw.sdk.enums.CanSendStatusEnum;
import com.ixdeto.mbgw.sdk.enums.OrderStatusEnum;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MbGwGatewayStub {

    // README 中运行时使用的默认端口
    private static final int DEFAULT_PORT = 18080;

    private final HttpServer server;
    private final String appKey;
    private final String appToken;
    // 平台订单号 -> 订单
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();

    /**
     * 启动替身
     * @param port 监听端口（0 表示任选空闲端口）
     */
    public MbGwGatewayStub(int port) throws IOException {
        Properties app = new Properties();
        try (InputStream in = resource("mbgw-sdk.properties")) {
            app.load(in);
        }
        appKey = app.getProperty("mbgw.apiKey");
        appToken = app.getProperty("mbgw.apiToken");
        try (InputStream in = resource("mbgw-gateway-orders.json")) {
            for (Object order : JSON.parseArray(new String(readAll(in), StandardCharsets.UTF_8))) {
                orders.put(((JSONObject) order).getString("platformOrderId"), (JSONObject) order);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        MbGwGatewayStub stub = new MbGwGatewayStub(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("网关替身已启动：http://127.0.0.1:" + stub.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                answer = handleForm(body, contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()), authorization);
            } else {
                answer = handleJson(body, authorization);
            }
        } catch (RuntimeException e) {
            answer = error(500, "网关处理失败：" + e);
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject handleJson(byte[] body, String authorization) {
        JSONObject call = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        if (!appKey.equals(call.getString("appkey"))) {
            return error(401, "appkey无效");
        }
        if (!hmacHex(body).equals(authorization)) {
            return error(401, "签名校验失败");
        }
        JSONObject data = call.getJSONObject("data");
        String api = call.getString("api");
        switch (String.valueOf(api)) {
            case "order-do-deliver-order":
                return deliver(data);
            case "order-do-change-order":
                return change(data);
            case "order-get-order-list-new":
                return list(data);
            default:
                return error(404, "未知接口：" + api);
        }
    }

    private JSONObject deliver(JSONObject data) {
        String id = data.getString("platformOrderId");
        JSONObject order = orders.get(id);
        if (order == null) {
            return error(404, "订单不存在：" + id);
        }
        if (!OrderStatusEnum.getByCode(order.getIntValue("status")).map(OrderStatusEnum::isUnshipped).orElse(false)) {
            return error(400, "订单当前状态不可发货：" + id);
        }
        order.put("status", OrderStatusEnum.SHIPPED.getCode());
        touch(order);
        JSONArray shipped = new JSONArray();
        shipped.add(new JSONObject().fluentPut("platformOrderId", id));
        return ok(shipped);
    }

    private JSONObject change(JSONObject data) {
        String id = data.getString("platformOrderId");
        JSONObject order = orders.get(id);
        if (order == null) {
            return error(404, "订单不存在：" + id);
        }
        for (String key : new String[] {"remark", "labelId", "labelType"}) {
            if (data.containsKey(key)) {
                order.put(key, data.get(key));
            }
        }
        touch(order);
        return ok(order);
    }

    private JSONObject list(JSONObject data) {
        OrderStatusEnum status = null;
        if (data.containsKey("status")) {
            status = OrderStatusEnum.getByCode(data.getIntValue("status")).orElse(null);
            if (status == null) {
                return error(400, "订单状态无效：" + data.getString("status"));
            }
        }
        OrderStatusEnum wanted = status;
        CanSendStatusEnum canSend = data.containsKey("canSend") ? CanSendStatusEnum.getByCode(data.getIntValue("canSend")) : CanSendStatusEnum.ALL;
        String start = data.getString("updateTimeStart");
        String end = data.getString("updateTimeEnd");
        List<JSONObject> matches = orders.values().stream()
                .filter(o -> wanted == null || hasStatus(o, wanted))
                .filter(o -> canSend.isAll() || o.getIntValue("canSend") == canSend.getCode())
                .filter(o -> !data.containsKey("order_source") || data.getString("order_source").equals(o.getString("order_source")))
                .filter(o -> !data.containsKey("shopId") || data.getString("shopId").equals(o.getString("shopId")))
                // yyyy-MM-dd HH:mm:ss 的字符串顺序即时间顺序
                .filter(o -> start == null || o.getString("updateTime").compareTo(start) >= 0)
                .filter(o -> end == null || o.getString("updateTime").compareTo(end) <= 0)
                .collect(Collectors.toList());
        int size = data.containsKey("maxRows") ? data.getIntValue("maxRows") : 1000;
        int from = Math.min(data.getIntValue("cursor") * size, matches.size());
        return ok(new JSONObject()
                .fluentPut("total", matches.size())
                .fluentPut("orders", matches.subList(from, Math.min(from + size, matches.size()))));
    }

    // 6（所有未发货）与 7（所有非未发货）按是否未发货匹配，其余状态码按原值匹配
    private static boolean hasStatus(JSONObject order, OrderStatusEnum wanted) {
        OrderStatusEnum actual = OrderStatusEnum.getByCode(order.getIntValue("status")).orElse(null);
        if (wanted == OrderStatusEnum.ALL_UNSHIPPED || wanted == OrderStatusEnum.ALL_SHIPPED) {
            return actual != null && actual.isUnshipped() == wanted.isUnshipped();
        }
        return actual == wanted;
    }

    /**
     * 表单请求（带文件）：由各文本字段还原已签名的 JSON，校验 appkey 与签名；返回每个文件字段的字段名、文件名和字节数
     */
    private JSONObject handleForm(byte[] body, String boundary, String authorization) {
        // ISO-8859-1 一字节对应一字符，下标即字节偏移
        String form = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        Map<String, String> fields = new HashMap<>();
        JSONArray files = new JSONArray();
        int at = form.indexOf(delimiter);
        while (at >= 0 && !form.startsWith("--", at + delimiter.length())) {
            int headerEnd = form.indexOf("\r\n\r\n", at);
            int next = form.indexOf("\r\n" + delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) {
                return error(400, "表单格式错误");
            }
            String headers = form.substring(at, headerEnd);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                files.add(new JSONObject()
                        .fluentPut("field", name)
                        .fluentPut("fileName", fileName)
                        .fluentPut("size", next - headerEnd - 4));
            } else {
                fields.put(name, new String(form.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
        if (!appKey.equals(fields.get("appkey"))) {
            return error(401, "appkey无效");
        }
        // 与 SDK 相同的字段；两边都是 HashMap，键相同则序列化顺序相同，与放入顺序无关
        JSONObject signed = new JSONObject()
                .fluentPut("api", fields.get("api"))
                .fluentPut("appkey", fields.get("appkey"))
                .fluentPut("accesstoken", fields.get("accesstoken"))
                .fluentPut("data", JSON.parseObject(fields.get("data")))
                .fluentPut("timestamp", Long.valueOf(fields.get("timestamp")));
        if (!hmacHex(signed.toJSONString().getBytes(StandardCharsets.UTF_8)).equals(authorization)) {
            return error(401, "签名校验失败");
        }
        return ok(files);
    }

    // Content-Disposition 中的属性值（按 UTF-8 还原）
    private static String attribute(String headers, String name) {
        int i = headers.indexOf("; " + name + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + name.length() + 4;
        return new String(headers.substring(from, headers.indexOf('"', from)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private String hmacHex(byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appToken.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return String.format("%064x", new BigInteger(1, mac.doFinal(body)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void touch(JSONObject order) {
        order.put("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    private static JSONObject ok(Object data) {
        return new JSONObject().fluentPut("code", 200).fluentPut("message", "success").fluentPut("data", data);
    }

    private static JSONObject error(int code, String message) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message);
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = MbGwGatewayStub.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("类路径上找不到：" + name);
        }
        return in;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
