/*
 * Sends requests to the base URL from MbGwSdkConfig, either as a UTF-8 JSON body through Apache
 * HttpClient or as a multipart/form-data body through HttpURLConnection. The form path writes all
 * text parts, then all file parts, then the closing boundary into one output stream, and only
 * after that stream closes does it ask for the status and read the body. Both paths put the sign
 * value in the Authorization header, wrap IO failures in RuntimeException and return the body as
 * one string.
 */
package com.ixdeto.mbgw.sdk.util;

import com.ixdeto.mbgw.sdk.config.MbGwSdkConfig;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.activation.MimetypesFileTypeMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;

/**
 * HTTP请求工具类
 * 1. JSON请求：使用UTF-8编码
 * 2. 表单请求：支持文本参数和文件参数（multipart/form-data）
 */
public class MbGwHttpUtil {

    private static final Logger log = MbGwLogUtil.getLogger(MbGwHttpUtil.class);
    /**
     * These timeouts apply only to the form path; the JSON path sets none and keeps whatever
     * HttpClients.createDefault gives.
     */
    private static final int CONNECT_TIMEOUT = 5000; // 连接超时：5秒
    private static final int READ_TIMEOUT = 30000;   // 读取超时：30秒
    /**
     * Used in the Content-Type header, in each part and in the end marker written by
     * writeFormEndMarker.
     */
    private static final String FORM_BOUNDARY = "---------------------------0123456789"; // 表单边界符

    /**
     * 发送JSON请求（显式指定UTF-8编码）
     * @param requestJson 请求JSON字符串
     * @param sign Authorization请求头的值
     * @return 响应字符串
     * @throws RuntimeException 请求失败时抛出
     */
    public static String sendJsonPost(String requestJson, String sign) {
        // The URL is looked up on each call rather than held in this class.
        String baseUrl = MbGwSdkConfig.getBaseUrl();
        // requestJson must not be null: its length is read here, outside the try, so null throws a
        // NullPointerException instead of the wrapped RuntimeException.
        log.debug("发送JSON请求到地址：{}，请求体长度：{}", baseUrl, requestJson.length());

        // A new client is created and closed for each call, so no connection is reused between
        // calls.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(baseUrl);
            httpPost.setHeader("Content-Type", "application/json; charset=UTF-8"); // 显式声明UTF-8
            httpPost.setHeader("X-Requested-With", "XMLHttpRequest");             // 模拟AJAX请求
            httpPost.setHeader("Authorization", sign);
            
            // 请求体按UTF-8编码
            httpPost.setEntity(new StringEntity(requestJson, StandardCharsets.UTF_8));

            // 执行请求
            try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
                // The status is only logged, so a 4xx or 5xx body comes back the same way as a
                // success body and callers must judge the result from its content.
                int statusCode = response.getStatusLine().getStatusCode();
                log.debug("JSON请求响应状态码：{}", statusCode);

                // 响应按UTF-8解码（204等无响应体时为空串）
                return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException extends IOException, so its catch must stay ahead of the
            // IOException one to keep this separate message.
            log.error("JSON请求HTTP协议异常", e);
            throw new RuntimeException("HTTP协议错误：" + e.getMessage(), e);
        } catch (IOException e) {
            log.error("JSON请求IO异常", e);
            throw new RuntimeException("网络请求失败：" + e.getMessage(), e);
        }
    }

    /**
     * 发送表单POST请求（支持文本参数+文件上传）
     * 核心流程：
     * 1. 初始化连接和流
     * 2. 写入文本参数
     * 3. 写入文件参数
     * 4. 写入表单结束标记
     * 5. 读取响应（流已关闭）
     * 6. 关闭连接
     * @param textParams 文本参数集合
     * @param fileParams 文件参数集合（key=表单字段名，value=文件路径）
     * @param sign Authorization请求头的值
     * @return 响应字符串
     * @throws RuntimeException 请求失败时抛出
     */
    public static String sendFormPost(Map<String, String> textParams, Map<String, String> fileParams, String sign) {
        String baseUrl = MbGwSdkConfig.getBaseUrl();
        // Null maps count as zero here and the writers below skip them, so a call with no
        // parameters still sends a body of just the end marker.
        log.debug("发送表单请求到地址：{}，文本参数数：{}，文件参数数：{}",
                  baseUrl, textParams == null ? 0 : textParams.size(), fileParams == null ? 0 : fileParams.size());

        // Declared outside the try so the finally block can disconnect it even when opening or
        // writing fails.
        HttpURLConnection conn = null;
        try {
            // 1. 初始化POST连接
            URL url = new URL(baseUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // This must be set before getOutputStream is called, or the connection will not hand
            // out an output stream.
            conn.setDoOutput(true);  // 允许写入输出流
            conn.setDoInput(true);   // 允许读取输入流
            conn.setUseCaches(false); // 禁用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", sign);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + FORM_BOUNDARY);

            // 2. 写入表单数据（使用try-with-resources确保流正常关闭）
            try (OutputStream out = new DataOutputStream(conn.getOutputStream())) {
                // 2.1 写入文本参数
                writeTextParams(out, textParams);

                // 2.2 写入文件参数
                writeFileParams(out, fileParams);

                // 2.3 写入表单结束标记（必须在关闭流前刷新）
                writeFormEndMarker(out);
            } // 流在此处自动关闭

            // 3. 读取响应（流已关闭，不影响读取）
            int statusCode = conn.getResponseCode();
            // The status is only logged; readResponse decides which stream to read, so an error
            // reply with a body is returned as text.
            log.debug("表单请求响应状态码：{}", statusCode);

            // 读取响应内容
            return readResponse(conn);

        } catch (IOException e) {
            // This covers failures in opening, a missing file reported by writeFileParams, write
            // errors and read errors, all rethrown as one RuntimeException type.
            log.error("表单请求异常", e);
            throw new RuntimeException("文件上传失败：" + e.getMessage(), e);
        } finally {
            if (conn != null) {
                // Releases the connection on success and on failure alike.
                conn.disconnect();
            }
        }
    }

    /**
     * 写入文本参数到表单
     * @param out 输出流
     * @param textParams 文本参数集合
     * @throws IOException 流操作异常
     */
    private static void writeTextParams(OutputStream out, Map<String, String> textParams) throws IOException {
        if (textParams == null || textParams.isEmpty()) {
            log.debug("无文本参数需要写入");
            return;
        }

        // All text parts are built into one string and encoded once, so non-ASCII names and values
        // go out as UTF-8 bytes; for example, remark=hi becomes CRLF, two dashes, the boundary,
        // CRLF, the Content-Disposition line with name "remark", a blank line, then hi.
        StringBuilder textBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : textParams.entrySet()) {
            String key = entry.getKey();
            // A null value is sent as an empty part rather than the text "null".
            String value = entry.getValue() == null ? "" : entry.getValue();
            // 文本参数格式：\r\n--边界符\r\nContent-Disposition: form-data; name="key"\r\n\r\n值
            textBuilder.append("\r\n")
                       .append("--").append(FORM_BOUNDARY).append("\r\n")
                       .append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n\r\n")
                       .append(value);
        }

        // 写入并统一处理编码
        byte[] textData = textBuilder.toString().getBytes(StandardCharsets.UTF_8);
        out.write(textData);
        log.debug("已写入文本参数，总长度：{}字节", textData.length);
    }

    /**
     * 写入文件参数到表单
     * @param out 输出流
     * @param fileParams 文件参数集合（key=字段名，value=文件路径）
     * @throws IOException 流操作异常
     */
    private static void writeFileParams(OutputStream out, Map<String, String> fileParams) throws IOException {
        // Null or empty maps write nothing, leaving the text parts directly before the end marker.
        if (fileParams == null || fileParams.isEmpty()) {
            log.debug("无文件参数需要写入");
            return;
        }

        // 文件类型映射工具（自动识别文件类型）
        MimetypesFileTypeMap mimeTypeMap = new MimetypesFileTypeMap();

        for (Map.Entry<String, String> entry : fileParams.entrySet()) {
            String fieldName = entry.getKey();
            String filePath = entry.getValue();
            // Each file is checked just before its own part is written, so a missing second file
            // fails after the first file's bytes are already in the stream.
            File file = new File(filePath);

            // 校验文件存在性
            if (!file.exists() || !file.isFile()) {
                throw new FileNotFoundException("文件不存在或不是有效文件：" + filePath);
            }

            // The size is logged in whole KB rounded down, so a 1500-byte file shows as 1KB.
            log.debug("准备上传文件：{}（大小：{}KB）", filePath, file.length() / 1024);

            // 构建文件头信息
            String fileName = file.getName();
            // The MIME map's guess is used only as the fallback when getFileContentType finds no
            // listed extension.
            String contentType = getFileContentType(fileName, mimeTypeMap.getContentType(file));
            StringBuilder fileHeader = new StringBuilder();
            // The part header adds a filename and Content-Type to the text-part layout, then a
            // blank line, after which the raw file bytes follow directly.
            fileHeader.append("\r\n")
                      .append("--").append(FORM_BOUNDARY).append("\r\n")
                      .append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"")
                      .append("; filename=\"").append(fileName).append("\"\r\n")
                      .append("Content-Type: ").append(contentType).append("\r\n")
                      .append("\r\n");

            // 写入文件头
            out.write(fileHeader.toString().getBytes(StandardCharsets.UTF_8));

            // 写入文件内容
            try (InputStream fileIn = new FileInputStream(file)) {
                // The file is copied in chunks of up to 1024 bytes, so it is never loaded into
                // memory whole.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fileIn.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            log.debug("文件{}上传完成", filePath);
        }
    }

    /**
     * 根据文件名判断文件类型（补充常用类型映射）
     * @param fileName 文件名
     * @param defaultType 系统默认识别的类型
     * @return 文件Content-Type
     */
    private static String getFileContentType(String fileName, String defaultType) {
        // The match on the name's ending is case-sensitive, so photo.PNG falls through to the
        // default type.
        if (fileName.endsWith(".png")) {
            return "image/png";
        } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".jpe")) {
            return "image/jpeg";
        } else if (fileName.endsWith(".gif")) {
            return "image/gif";
        } else if (fileName.endsWith(".bmp")) {
            return "image/bmp";
        } else if (fileName.endsWith(".pdf")) {
            return "application/pdf";
        } else if (fileName.endsWith(".txt")) {
            return "text/plain";
        } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
            return "application/msword";
        } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
            return "application/vnd.ms-excel";
        } else {
            // 未知类型使用系统识别结果，否则默认用二进制流
            return defaultType != null && !defaultType.isEmpty() ? defaultType : "application/octet-stream";
        }
    }

    /**
     * 写入表单结束标记
     * @param out 输出流
     * @throws IOException 流操作异常
     */
    private static void writeFormEndMarker(OutputStream out) throws IOException {
        // 表单结束标记：--边界符--\r\n
        byte[] endMarker = ("\r\n--" + FORM_BOUNDARY + "--\r\n")
                .getBytes(StandardCharsets.UTF_8);
        // The end marker has two trailing dashes after the boundary, which tells the server no
        // more parts follow.
        out.write(endMarker);
        // Flushing before the try-with-resources closes the stream pushes every buffered byte to
        // the connection.
        out.flush(); // 强制刷新，确保数据写入
        log.debug("已写入表单结束标记");
    }

    /**
     * 读取响应内容
     * @param conn HTTP连接
     * @return 响应字符串
     * @throws IOException IO异常
     */
    private static String readResponse(HttpURLConnection conn) throws IOException {
        // The error stream is read when the server sent an error body; otherwise (200, 201, 204,
        // or an error without a body) the input stream is read, which is empty for 204 and throws
        // an IOException for an error without a body.
        InputStream in = conn.getErrorStream() == null
                ? conn.getInputStream()
                : conn.getErrorStream();

        // Lines are joined without their line breaks, so a multi-line body comes back as a single
        // line.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder responseBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                responseBuilder.append(line);
            }
            String response = responseBuilder.toString();
            log.debug("响应内容长度：{}字节", response.length());
            return response;
        }
    }
}
