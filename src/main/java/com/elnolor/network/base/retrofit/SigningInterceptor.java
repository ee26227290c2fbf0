/*
 * OkHttp interceptor that signs each outgoing request by appending requestId, timestamp, time
 * zone, app key and signature query parameters, then reads the JSON reply. When the reply code is
 * "0005", it stores the difference between server time and local time and resends once with a
 * fresh signature. That offset is static, so all instances share it; it is read from a file once
 * at class load and written back on each resync. In every other case the consumed body is rebuilt
 * so later readers still get it, and the body is logged when Logger is open.
 */
package com.elnolor.network.base.retrofit;

import android.os.Environment;

import com.elnolor.network.base.APIConfig;
import com.elnolor.utils.ToolDateTime;
import com.elnolor.utils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

public class SigningInterceptor implements Interceptor {
    /**
     * A file on external storage, so the offset lasts across app restarts.
     */
    private static final String OFFSET_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "timeOffset";
    /**
     * Stays 0 when the file is missing or unreadable, because readTimeOffset swallows the error.
     */
    private static long timeOffset = readTimeOffset();

    /**
     * Country and language are used only as inputs to the signature.
     */
    private String country;
    private String lang;

    public SigningInterceptor(String country, String lang) {
        this.country = country;
        this.lang = lang;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The original unsigned request is kept so that a retry is signed from scratch and does
        // not carry the first attempt's parameters twice.
        Request authRequest = createAuthRequest(request);
        Response response = chain.proceed(authRequest);
        // Must run before printLog, because it consumes the body and hands back a rebuilt
        // response.
        response = retryIfError(chain, request, response);
        printLog(response, authRequest);
        return response;
    }

    /**
     * 重试设备接口返回0005错误码
     */
    private Response retryIfError(Chain chain, Request request, Response response) throws IOException {
        // The media type is captured first, since string() reads the body to its end and closes
        // it.
        MediaType responseBodyMediaType = response.body().contentType();
        String responseBodyString = response.body().string();
        try {
            JSONObject jsonObject = new JSONObject(responseBodyString);
            // Throws if the body is not JSON or has no "code"; the catch below then falls through
            // to rebuilding the response.
            String code = jsonObject.getString("code");
            if ("0005".equals(code)) {
                // For example, a server time of 1,000,500 against a local 1,000,000 stores 500, so
                // later timestamps are shifted 500 ms forward.
                timeOffset = jsonObject.getLong("time") - System.currentTimeMillis();
                writeTimeOffset(timeOffset);
                // At most one retry per request; the retried response is handed back as is.
                Logger.d("Request", " retry once for time error");
                // The new request gets a new requestId and a timestamp that uses the updated
                // offset.
                return chain.proceed(createAuthRequest(request));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body was consumed above, so it is recreated with the same content type for printLog
        // and the caller.
        return recreateResponse(response, responseBodyMediaType, responseBodyString);
    }

    private void printLog(Response response, Request request) throws IOException {
        if (Logger.isOpen()) {
            BufferedSource source = response.body().source();
            // Buffers the whole body; reading from a clone of the buffer leaves the body intact
            // for the caller.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Logger.d("Request", "url == " + request.url());
            // Only the last path segment is logged as the url here.
            Logger.d("Response", " code = " + response.code() + "\n message = " + response.message()
                    + "\n url = " + request.url().pathSegments().get(request.url().pathSize() - 1)
                    + "\n body = " + buffer.clone().readString(Charset.forName("UTF-8")) + "\n");
        }
    }

    private Response recreateResponse(Response response, MediaType responseBodyMediaType, String responseBodyString) {
        ResponseBody responseBody = ResponseBody.create(responseBodyMediaType, responseBodyString);
        return response.newBuilder().body(responseBody).build();
    }

    /**
     * Write failures are only printed, so the in-memory offset still takes effect for this
     * process.
     */
    private void writeTimeOffset(long offsetTime) {
        try {
            FileOutputStream fout = new FileOutputStream(OFFSET_FILE);
            try {
                ObjectOutputStream oout = new ObjectOutputStream(fout);
                oout.writeLong(offsetTime);
                oout.close();
            } finally {
                fout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same single serialized long that writeTimeOffset writes; any failure yields 0.
     */
    private static long readTimeOffset() {
        long offset = 0;
        try {
            FileInputStream fin = new FileInputStream(OFFSET_FILE);
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(fin);
                offset = objectInputStream.readLong();
                objectInputStream.close();
            } finally {
                fin.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offset;
    }

    private Request createAuthRequest(Request request) {
        HttpUrl oldHttpUrl = request.url();

        // requestId is added before collecting params, so it is covered by the signature.
        String requestId = APIConfig.createRequestId();
        HttpUrl requestIdHttpUrl = oldHttpUrl.newBuilder()
                .scheme(oldHttpUrl.scheme())
                .host(oldHttpUrl.host())
                .addQueryParameter("requestId", requestId)
                .build();

        // Keyed by name, so a repeated query parameter keeps only its last value in the signed
        // set; the auth* parameters added later are not part of it.
        Map<String, Object> params = new HashMap<>();

        for (int i = 0, size = requestIdHttpUrl.querySize(); i < size; i++) {
            params.put(requestIdHttpUrl.queryParameterName(i), requestIdHttpUrl.queryParameterValue(i));
        }

        // Local clock corrected by the server offset; the same string is both sent and signed.
        String timespan= String.valueOf(System.currentTimeMillis() + timeOffset);

        HttpUrl.Builder newBuilder = requestIdHttpUrl.newBuilder()
                .scheme(request.url().scheme())
                .host(request.url().host())
                .addQueryParameter("authTimespan", timespan)
                .addQueryParameter("authTimeZone", ToolDateTime.getTimeZone())
                .addQueryParameter("authAppkey", APIConfig.Encrypt.getAuthKey())
                .addQueryParameter("authSign", APIConfig.Encrypt.getAuthSign(params, country, lang, timespan));

        // Only the URL changes; method and body pass through, so the body is not signed.
        return request.newBuilder()
                .method(request.method(), request.body())
                .url(newBuilder.build())
                .build();
    }
}
