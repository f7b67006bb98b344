/*
 * Sends HTTP POST requests with a string body and returns the reply body as a string. The shorter
 * post overloads fill in defaults and pass the call down: first form encoding, then a charset
 * chosen from the URL, then the token query parameter. postGeneralUrl then writes the body, logs
 * every response header and reads the reply.
 */
package com.drarolin.net.library.device.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 服务管理HTTP工具类
 *
 */
public class HttpUtil {

    /**
     * HTTP Post获取内容，以表单格式提交
     *
     * @param url         请求的url
     * @param accessToken access_token
     * @param params      请求的参数
     */
    public static String post(String url, String accessToken, String params) throws IOException {
        // params is written as given, so it must already be form-encoded key=value pairs.
        return post(url, accessToken, "application/x-www-form-urlencoded", params);
    }

    /**
     * HTTP Post获取内容
     *
     * @param url         请求的url
     * @param accessToken access_token
     * @param contentType 请求的contentType
     * @param params      请求的参数
     */
    public static String post(String url, String accessToken, String contentType, String params)
            throws IOException {
        // Picks GBK when "nlp" appears anywhere in the URL, and UTF-8 otherwise. The same charset
        // encodes the body and decodes the reply.
        return post(url, accessToken, contentType, params, url.contains("nlp") ? "GBK" : "UTF-8");
    }

    /**
     * HTTP Post获取内容
     *
     * @param postUrl 请求的url
     */
    public static String postGeneralUrl(String postUrl, String contentType, String params, String charset) throws IOException {
        URL url = new URL(postUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);

        DataOutputStream wr = null;
        BufferedReader br = null;
        try {
            wr = new DataOutputStream(connection.getOutputStream());
            // An unsupported charset name throws here, before the body is written.
            wr.write(params.getBytes(charset));
            wr.flush();
            wr.close();

            connection.connect();

            Map<String, List<String>> map = connection.getHeaderFields();
            Set<String> sets = map.keySet();
            for (String key : sets) {
                Log.d("Drarolin_Device", key + "--->" + map.get(key));
            }
            // getInputStream throws an IOException for error status codes, so such replies surface
            // as exceptions, not results.
            br = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
            String line;
            String result = "";
            while ((line = br.readLine()) != null) {
                // readLine drops line terminators, so a multi-line reply is joined with no
                // separators.
                result += line;
            }
            br.close();
            Log.d("Drarolin_Device", "result:" + result);
            return result;
        } finally {
            // Closing again covers the case where writing or reading threw before the explicit
            // close.
            if (wr != null) {
                try {
                    wr.close();
                } catch (IOException ignored) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
            connection.disconnect();
        }
    }

    /**
     * HTTP Post获取内容
     *
     * @param url         请求的url
     * @param accessToken access_token
     * @param contentType 请求的contentType
     * @param params      请求的参数
     * @param charset     字符集，如UTF-8, GBK, GB2312
     */
    public static String post(String url, String accessToken, String contentType, String params, String charset)
            throws IOException {
        // Assumes url has no query string yet; the token is appended without URL-encoding. For
        // example, path /x with token t becomes /x?access_token=t.
        String getAccessTokenUrl = url + "?access_token=" + accessToken;

        return postGeneralUrl(getAccessTokenUrl, contentType, params, charset);
    }

}
