/*
 * Sends a form-encoded POST and returns the reply. submitPostData encodes the map with
 * getRequestData and writes the bytes as a fixed-length body. On status 200 it reads the answer
 * with JsonUtils.readStream in the same encoding.
 */
package com.brilelia.client.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class PostMessageUtils {

    /**
     * POSTs params form-encoded in encode and returns the response body; returns "1" when the
     * request fails or the status is not 200.
     */
    public static String submitPostData(String strUrlPath, Map<String, String> params, String encode) {
        HttpURLConnection connection = null;
        try {
            // The body is encoded before the connection opens, so its byte length is known up
            // front. An unsupported encoding throws an IOException here, so the method returns "1"
            // with no request sent.
            byte[] data = getRequestData(params, encode).getBytes(encode);
            connection = (HttpURLConnection) new URL(strUrlPath).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
            // Fixed-length mode sends a Content-Length header instead of buffering the whole body.
            // The bytes written must match that length, which holds because exactly data is
            // written.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return JsonUtils.readStream(connection.getInputStream(), encode);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return "1";
    }

    private static String getRequestData(Map<String, String> params, String encode) throws IOException {
        StringBuilder buffer = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // An '&' goes before every pair except the first. An empty map gives an empty body.
            if (buffer.length() > 0) {
                buffer.append('&');
            }
            // Each key and value is URL-encoded, so '&', '=' and spaces inside them cannot split
            // pairs. For example, a="x y" and b="1&2" give "a=x+y&b=1%262", in the map's iteration
            // order.
            buffer.append(URLEncoder.encode(entry.getKey(), encode))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), encode));
        }
        return buffer.toString();
    }
}
