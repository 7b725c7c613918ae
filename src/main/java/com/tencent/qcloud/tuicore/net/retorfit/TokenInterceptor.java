/*
 * OkHttp interceptor that rewrites outgoing requests before they are sent. POST and PUT requests
 * whose body is not a form have the body read as text, RSA-encrypted with RSAUtils and resent
 * under the original content type. GET requests get a random nonce and a signature over all query
 * parameters. Every path attaches the login token as the Authorization header.
 */
package com.tencent.qcloud.tuicore.net.retorfit;

import com.tencent.qcloud.tuicore.net.NetHelper;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuicore.util.RSAUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class TokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String method = request.method();
        if (method.equals("POST") || method.equals("PUT")) {
            // Form bodies are not encrypted and reach the common path below with only the header
            // added.
            if (!(request.body() instanceof FormBody)) {
                String jsonParams = parseParams(request);
                // parseParams returns null on an IOException; the request then continues unchanged
                // apart from the header.
                if (jsonParams != null) {
                    try {
                        //RSA加密
                        String params = RSAUtils.encryptByPublicKey(jsonParams);
                        RequestBody requestBody = RequestBody.create(request.body().contentType(), params);
                        Request.Builder builder = request.newBuilder();
                        // method() and addHeader() change the builder in place; the request
                        // actually sent is the one built on the proceed line.
                        builder.method(request.method(), requestBody).build();
                        builder.addHeader("Authorization", UserHelper.getLoginToken()).build();
                        return chain.proceed(builder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (method.equals("GET")) {
            HttpUrl httpUrl = request.url().newBuilder().build();
            //获取请求Map集合
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < httpUrl.querySize(); i++) {
                // A repeated query name keeps only its last value in the map, so only that value
                // is signed.
                params.put(httpUrl.queryParameterName(i), httpUrl.queryParameterValue(i));
            }
            //生成随机数
            String nonce = NetHelper.generateNonceStr();
            // The nonce goes into the map before signing so that it is covered by the signature.
            // For "?page=1" the signed map is {page=1, nonce}.
            params.put(NetHelper.FIELD_NONCE, nonce);
            //生成sign
            String sign = NetHelper.generateSignature(params);
            // sign and nonce are appended after the existing query parameters; the original
            // parameters are left as they were.
            HttpUrl url = request.url().newBuilder()
                    .addQueryParameter(NetHelper.FIELD_SIGN, sign)
                    .addQueryParameter(NetHelper.FIELD_NONCE, nonce)
                    .build();
            request = request.newBuilder().url(url).build();
        }
        // Reached by GET, by form bodies, by methods other than GET, POST and PUT, and by failed
        // encryption.
        String token = UserHelper.getLoginToken();
        request = request.newBuilder().addHeader("Authorization", token).build();
        return chain.proceed(request);
    }

    private String parseParams(Request request) {
        String params = null;
        try {
            Request copy = request.newBuilder().build();
            RequestBody body = copy.body();
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            // UTF-8 is used unless the body's content type names its own charset.
            Charset charset = Charset.forName("UTF-8");
            MediaType contentType = body.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
            params = buffer.readString(charset);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return params;
    }
}
