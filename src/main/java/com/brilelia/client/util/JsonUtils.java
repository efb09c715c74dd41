/*
 * Fetches a URL's body as text. getJsonString opens a GET connection with timeouts and, on status
 * 200, reads the body through readStream. PostMessageUtils also uses readStream for POST replies.
 */
package com.brilelia.client.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonUtils {

    /**
     * GETs urlPath and returns the response body (UTF-8), or "" when the request fails or the
     * status is not 200, so a caller's JSON parsing ends in a JSONException.
     */
    public static String getJsonString(String urlPath) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlPath).openConnection();
            // The limits are 10 s to connect and 15 s between reads. A stalled server ends in an
            // IOException, which is logged, and the method returns "".
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The return value is computed before finally runs, so disconnect comes only after
                // the whole body is read and the stream is closed.
                return readStream(connection.getInputStream(), "utf-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return "";
    }

    static String readStream(InputStream inputStream, String encode) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                // Copying only len bytes keeps a short last read from adding leftover bytes from
                // the buffer.
                out.write(buffer, 0, len);
            }
            // The bytes are decoded once at the end, so a multi-byte character split across two
            // 4096-byte reads still decodes whole.
            return new String(out.toByteArray(), encode);
        } finally {
            // The stream is closed even when a read fails, and the IOException still reaches the
            // caller.
            inputStream.close();
        }
    }
}
