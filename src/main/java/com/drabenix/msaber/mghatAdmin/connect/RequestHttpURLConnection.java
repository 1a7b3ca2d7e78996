/*
 * Sends one blocking form POST and returns the reply as text. Every failure comes back as null,
 * including a non-200 status, a timeout, or Android's NetworkOnMainThreadException when called on
 * the main thread, so it must run off the main thread.
 */
package com.drabenix.msaber.mghatAdmin.connect;

import android.content.ContentValues;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class RequestHttpURLConnection {

    //values를 form 형식으로 POST 하고 응답 본문을 돌려준다. 실패하면 null
    public String request(String url, ContentValues values) {
        StringBuilder form = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            if (values != null) {
                for (Map.Entry<String, Object> entry : values.valueSet()) {
                    if (form.length() > 0) form.append('&');
                    // Keys and values are URL-encoded as UTF-8 and joined with '&': a key "a b"
                    // with the value 1 gives "a+b=1", and a null value passes through
                    // String.valueOf and becomes "null".
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Only 200 counts; any other status, even 201, returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
