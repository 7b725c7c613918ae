/*
 * Helpers that build request bodies and signatures for the API calls. toRequestBody turns
 * alternating key/value arguments into a JSON body. generateNonceStr, generateSignature and MD5
 * are used together when signing query strings. The random nonce is added to the parameters before
 * signing, and the signature is an uppercase MD5 hex digest of the sorted parameters with the key
 * appended.
 */
package com.tencent.qcloud.tuicore.net;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class NetHelper {

    public static final String FIELD_SIGN = "sign";
    public static final String FIELD_NONCE = "nonce";
    private static final String SYMBOLS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * SecureRandom is used so that nonces are not predictable from earlier ones.
     */
    private static final Random RANDOM = new SecureRandom();
    private static final String KEY = "YOUR_SIGN_KEY";

    /**
     * Arguments must alternate key, value, key, value, with each key a String. An odd count runs
     * params[i + 1] past the end, and a repeated key keeps its last value. For example ("page", 1,
     * "name", "a") serialises to a JSON object holding page 1 and name "a".
     */
    public static RequestBody toRequestBody(Object... params) {
        Map<String, Object> paramsUtil = new HashMap<>();
        for (int i = 0; i < params.length; i++) {
            if (i % 2 == 0) {
                paramsUtil.put((String) params[i], params[i + 1]);
            }
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(paramsUtil));
    }

    //生成8位随机字符串
    public static String generateNonceStr() {
        char[] nonceChars = new char[8];
        for (int index = 0; index < nonceChars.length; ++index) {
            // Each of the 8 characters is picked from the 62 symbols, giving 62^8 possible nonces.
            nonceChars[index] = SYMBOLS.charAt(RANDOM.nextInt(SYMBOLS.length()));
        }
        return new String(nonceChars);
    }

    public static String generateSignature(Map<String, String> reqDict) {
        Object[] key_arr = reqDict.keySet().toArray();
        // Sorting the keys makes the signed string independent of the map's iteration order.
        Arrays.sort(key_arr);
        String str = "";
        StringBuilder signStrBuilder = new StringBuilder();
        for (Object o : key_arr) {
            String key = o.toString();
            // The sign field itself is left out so that a map which already carries a signature
            // can be re-signed.
            if (FIELD_SIGN.equals(key)) {
                continue;
            }
            String value = reqDict.get(key);
            // Blank values are skipped entirely, key included. Any other value is trimmed, has '+'
            // turned into a space and is URL-decoded before it is appended.
            if (value.trim().length() > 0) {
                str = value.trim();
                str = str.replaceAll("\\+", " ");
                str = URLDecoder.decode(str);
                signStrBuilder.append(key).append("=").append(str).append("&");
            }
        }
        // The key always goes last. For {b="2", a="x+y"} the signed string is "a=x y&b=2&mykey="
        // followed by KEY.
        signStrBuilder.append("mykey").append("=").append(KEY);
        return MD5(signStrBuilder.toString()).toUpperCase();
    }

    //MD5加密
    public static String MD5(String data) {
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bs = messageDigest.digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : bs) {
                // OR-ing with 0x100 forces three hex digits, and characters 1 to 3 keep the last
                // two. A byte 0x0a becomes "10a", which gives "0a", so every byte yields exactly
                // two digits.
                stringBuilder.append(Integer.toHexString(0x100 | b & 0xff), 1, 3);
            }
            result = stringBuilder.toString().toUpperCase();
        } catch (Exception e) {
            // 失败时返回空字符串
        }
        return result;
    }

}
