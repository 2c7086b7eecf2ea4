/*
 * Makes blocking HTTP calls to the AI answer server at baseUrl. A GET asks a question for a zone
 * and appid and hands the reply to a listener. A form POST uploads a question and answer pair and
 * discards the reply. Both build URL-encoded key=value strings with form() and go through
 * request(), which returns the body only on status 200 and null otherwise, with 5 s connect and
 * read timeouts.
 */
package com.lansalix.util;

import android.util.Log;

import com.lansalix.abstracts.IReemanRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * AI 服务器请求；均为阻塞调用，调用方在线程中执行
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";

    // AI 服务器 Base url
    private static String baseUrl = "http://ai-api.example:7778";

    /**
     * 提问：200 时回调服务器返回的 json，其余情况回调 "reemanfail"
     */
    public static void reemanAIget(String zonn, String text, String appid, IReemanRequestListener listener) {
        String json = request("GET", "/answer?" + form("zone", zonn, "question", text, "appid", appid), null);
        // Both a non-200 status and an I/O error reach the listener as the literal "reemanfail",
        // so callers must treat that string as the failure marker. The listener runs on the
        // caller's thread.
        listener.onResult(json == null ? "reemanfail" : json);
    }

    /**
     * 上传问答，忽略回复
     */
    public static void reemanUpload(String appid, String devid, String question, String answer,
                                    String company, String industry) {
        request("POST", "/upload", form("appid", appid, "devid", devid, "question", question,
                "answer", answer, "company", company, "industry", industry));
    }

    private static String form(String... pairs) {
        StringBuilder form = new StringBuilder();
        try {
            // Expects an even number of arguments, alternating key and value. A null value encodes
            // as empty, so ("zone", null, "q", "a b") gives "zone=&q=a+b".
            for (int i = 0; i < pairs.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
        } catch (IOException e) {
            // UnsupportedEncodingException is an IOException, and every Java platform supports
            // UTF-8.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    /** 返回 200 的回复内容，否则 null */
    private static String request(String method, String path, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod(method);
            // Only the POST passes a body. The GET carries its form in the query string and sends
            // no content.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            if (conn.getResponseCode() != 200) {
                Log.d(TAG, method + " " + path + " statusCode: " + conn.getResponseCode());
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
                return reply.toString("UTF-8");
            }
        } catch (IOException e) {
            Log.d(TAG, method + " " + path + " error: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early null returns for a bad status or an
                // exception.
                conn.disconnect();
            }
        }
    }
}
