/*
 * Encrypts a string with a built-in RSA public key. On each call the key is parsed from X.509
 * Base64 and the UTF-8 bytes are split into chunks no larger than PKCS1 allows. Each chunk is
 * encrypted on its own, and the cipher blocks are concatenated before Base64 encoding.
 */
package com.tencent.qcloud.tuicore.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * 请求体 RSA 加密：公钥分段加密 (RSA/ECB/PKCS1Padding)，结果 Base64。私钥在服务端。
 */
public class RSAUtils {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDEe/XRBHFBdBpOFjygzir9cxMsdRtIh8mjELW3TPF7Xkfaf8+5DeF8ZZk3vDnhS5KDsCDFW7E58hyUqJzenWWRyMrVm6RG7EcwSs6dXXJ1PqTBHM/9U6MYY5AnJZN6dzI3CR70XIfQ6U1sa337VFL07xEqf8aRl5eWI0UsPpIHsQIDAQAB";
    // 1024 位密钥，PKCS1 填充每段最多 117 字节
    private static final int MAX_ENCRYPT_BLOCK = 117;

    public static String encryptByPublicKey(String data) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each doFinal resets the cipher, so one cipher serves all chunks: 300 bytes become chunks
        // of 117, 117 and 66, giving three 128-byte blocks, 384 bytes. Empty input runs no chunk
        // and returns "".
        for (int offset = 0; offset < bytes.length; offset += MAX_ENCRYPT_BLOCK) {
            out.write(cipher.doFinal(bytes, offset, Math.min(MAX_ENCRYPT_BLOCK, bytes.length - offset)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
