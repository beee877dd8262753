/*
 * Computes the Authorization signature: HMAC-SHA256 of the exact UTF-8 request body, keyed with
 * the API token from MbGwSdkConfig, as lowercase hex.
 */
package com.ixdeto.mbgw.sdk.util;

import com.ixdeto.mbgw.sdk.config.MbGwSdkConfig;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 签名工具类
 * 签名为请求体的HMAC-SHA256（以API_TOKEN为密钥），作为Authorization请求头发送
 */
public class MbGwSignUtil {

    private static final String ALGORITHM = "HmacSHA256";

    /**
     * 生成签名
     * @param requestJson 实际发送的JSON请求体
     * @return 小写十六进制签名
     * @throws IllegalStateException 签名算法不可用时抛出
     */
    public static String generateSign(String requestJson) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            // The token is read on every call, so re-initialising MbGwSdkConfig changes the next
            // signature.
            mac.init(new SecretKeySpec(MbGwSdkConfig.getApiToken().getBytes(StandardCharsets.UTF_8), ALGORITHM));
            StringBuilder sign = new StringBuilder();
            for (byte b : mac.doFinal(requestJson.getBytes(StandardCharsets.UTF_8))) {
                // %02x on a byte prints it unsigned with two digits, so -1 gives ff and 32 bytes
                // give 64 characters.
                sign.append(String.format("%02x", b));
            }
            return sign.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("签名生成失败：" + e.getMessage(), e);
        }
    }
}
