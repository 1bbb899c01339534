/*
 * Posts a JSON string to a URL and returns the response body as text. It returns an empty string
 * for a non-200 status or a failed request, which callers treat as not delivered; exceptions
 * during the request are logged, not thrown.
 */
package com.testin.agent.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.testin.agent.util.Logger;
import com.testin.agent.util.ReportBuilder;

public class HttpSender {
    private static String readString(InputStream inputStream) throws IOException {
        return new String(readBytes(inputStream));
    }

    /**
     * timeOut applies to both connecting and reading, e.g. 30000 allows up to 30 s for each.
     */
    public static String send(String url, String postData, String typeFlag, int timeOut) {
        // The body is encoded in the default charset, and Content-Length counts those bytes, so a
        // multi-byte character adds more than one to it.
        byte[] data = postData.getBytes();
        String res = "";
        HttpURLConnection conn = null;
        try {
            Logger.debug("sendData url:" + url);
            Logger.debug("sendData postData:" + postData);
            Logger.debug("sendData reqTag:" + typeFlag);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            conn.setRequestProperty("Content-Type", "application/json");
            // The Upload-Json header is built by ReportBuilder from the request kind passed by
            // callers, such as register, submore or sdkcatch.
            conn.addRequestProperty("Upload-Json", ReportBuilder.buildUploadHeader(typeFlag));
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(data);
            outputStream.close();
            // Any other status leaves res empty without reading the body.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                res = readString(conn.getInputStream());
                Logger.debug("sendData succeed with response:" + res);
            }
            return res;
        } catch (Exception e) {
            Logger.debug("sendData exception:" + e.toString());
            return res;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads at most 1024 bytes per call until the stream ends, e.g. a 2500-byte body may arrive as
     * 1024, 1024 and 452 bytes, followed by a read returning -1.
     */
    private static byte[] readBytes(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while (true) {
            int len = inputStream.read(buffer);
            if (len == -1) {
                outStream.close();
                return outStream.toByteArray();
            }
            outStream.write(buffer, 0, len);
        }
    }
}
