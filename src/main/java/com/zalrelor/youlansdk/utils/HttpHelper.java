/*
 * Performs HTTP GET, POST and file downloads over HttpURLConnection on a shared thread pool, then
 * reports results to callbacks on the caller's thread. Every request goes through openConnection
 * to set common headers, and through connectWithRedirects, which follows 301/302/303 hops itself.
 * httpGet, httpPost and downloadFile read the final connection, unwrapping gzip bodies, and always
 * close the stream and disconnect. The async wrappers catch failures, turn them into a result code
 * of 1 or -1, and post the callback through a Handler made on the calling thread.
 */
package com.zalrelor.youlansdk.utils;

import android.os.Handler;

import com.zalrelor.youlansdk.AdManager;
import com.zalrelor.youlansdk.listeners.ActionCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class HttpHelper {

    /**
     * Holds one request's outcome; headers and body are filled only for a 200 response, so for any
     * other status getHeaders and getBody return null while the status code and final URL are
     * still set.
     */
    public static class HttpResponse {

        private int statusCode;
        private String url;
        private HashMap<String, String> headers;
        private byte[] body;

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setHeaders(HashMap<String, String> headers) {
            this.headers = headers;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }

        public byte[] getBody() {
            return body;
        }

        public HashMap<String, String> getHeaders() {
            return headers;
        }

    }

    // Status codes reported to callbacks as failures
    private static List<Integer> errorCodes = Arrays.asList(400, 401, 402, 403,
            404, 405, 406, 408, 409, 500, 501, 502);

    /**
     * Shared by all three async methods; a cached pool starts threads on demand, so concurrent
     * requests each get a worker instead of queueing.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static InputStream wrapGzip(InputStream in) throws IOException {
        return new GZIPInputStream(in);
    }

    /**
     * Reads the charset parameter from Content-Type, e.g. "text/html; charset=GBK" splits into
     * "text/html" and " charset=GBK", the trimmed second part splits on '=' into charset and GBK,
     * and GBK is returned. The first segment is skipped as the media type, the key match is
     * case-sensitive, and headers must not be null.
     */
    public static String getCharset(HashMap<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            String[] contents = contentType.split(";");
            for (int i = 1; i < contents.length; i++) {
                String[] subStrs = contents[i].trim().split("=");
                if (subStrs.length == 2 && subStrs[0].equals("charset")) {
                    return subStrs[1];
                }
            }
        }
        // Used when there is no Content-Type or it has no charset parameter.
        return "utf-8";
    }

    private static HttpURLConnection openConnection(String url,
                                                    String method, HashMap<String, String> headers, boolean useCaches) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url)
                .openConnection();
        connection.setRequestMethod(method);
        // Only the connect phase is limited to 5000 ms.
        connection.setConnectTimeout(5000);
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        // Caller headers are applied after the two defaults, so a caller can override Connection
        // or Accept-Encoding.
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // Set after the caller's headers, so the device user agent replaces any User-Agent the
        // caller passed.
        if (AdManager.getDevice() != null) {
            connection.setRequestProperty("User-Agent", AdManager.getDevice().userAgent);
        }
        // Automatic redirects are off because connectWithRedirects follows them, so a POST resends
        // its method and body to each new location.
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(useCaches);
        // POST needs output enabled before connect so connectWithRedirects can write the body.
        if (method.equalsIgnoreCase("post")) {
            connection.setDoOutput(true);
            connection.setDoInput(true);
        }
        return connection;
    }


    // Follows 301/302/303 redirects manually
    private static HttpURLConnection connectWithRedirects(String url,
                                                          byte[] data, String method, HashMap<String, String> headers, boolean useCaches)
            throws Exception {
        final int MAX_REDIRECT_COUNT = 10;
        // Opens at most ten connections; if every one answers with a redirect the loop ends and
        // the exception below is thrown.
        for (int i = 0; i < MAX_REDIRECT_COUNT; i++) {
            HttpURLConnection connection = openConnection(url, method,
                    headers, useCaches);
            connection.connect();
            // The body is written on every hop, so a redirected POST is sent again with the same
            // bytes to the new URL.
            if (method.equalsIgnoreCase("post") && data != null) {
                OutputStream os = connection.getOutputStream();
                os.write(data);
                os.flush();
                os.close();
            }
            switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    // A relative Location is resolved against this hop's URL; a missing header
                    // throws.
                    url = new URL(connection.getURL(), connection.getHeaderField("Location"))
                            .toString();
                    // Each redirect hop is disconnected before the next one; the returned final
                    // connection is left for the caller to close.
                    connection.disconnect();
                    continue;
                default:
                    return connection;
            }
        }
        throw new Exception("跳转深度超过最大限制");
    }

    public static void downloadAsync(final String url,
                                     final String filePath, final ActionCallback<Boolean> callback) {
        // new Handler() binds to the calling thread's Looper, so these methods must be called from
        // a thread that has one, and the callback runs on that same thread.
        final Handler handler = new Handler();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                Exception err = null;
                try {
                    result = downloadFile(url, filePath);
                } catch (Exception ex) {
                    err = ex;
                }
                if (callback != null) {
                    final boolean result2 = result;
                    final Exception err2 = err;
                    // 1 only when no exception occurred and the file was written; a non-200
                    // response or a write failure gives false with -1 and a null error.
                    final int resultCode = (err2 == null && result2) ? 1 : -1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.action(result2, resultCode, err2);
                        }
                    });
                }
            }
        });
    }

    public static void getAsync(final String url, final HashMap<String, String> headers,
            final ActionCallback<HttpResponse> callback) {
        final Handler handler = new Handler();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                HttpResponse result = null;
                Exception err = null;
                try {
                    result = httpGet(url, headers);
                } catch (Exception ex) {
                    err = ex;
                }
                if (callback != null) {
                    final HttpResponse result2 = result;
                    final Exception err2 = err;
                    // The && short-circuits, so result2 is read only when there was no exception,
                    // which means httpGet returned a response. A 404 gives -1 with a null error,
                    // while status codes outside errorCodes, such as 204, give 1 even though no
                    // body was read.
                    final int resultCode = (err2 == null && !isErrorCode(result2
                            .getStatusCode())) ? 1 : -1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.action(result2, resultCode, err2);
                        }
                    });
                }
            }
        });
    }

    public static void postAsync(final String url, final byte[] postData,
            final HashMap<String, String> headers,
            final ActionCallback<HttpResponse> callback) {
        final Handler handler = new Handler();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                HttpResponse result = null;
                Exception err = null;
                try {
                    result = httpPost(url, postData, headers);
                } catch (Exception ex) {
                    err = ex;
                }
                if (callback != null) {
                    final HttpResponse result2 = result;
                    final Exception err2 = err;
                    // Same rule as getAsync: -1 for an exception or a listed error status,
                    // otherwise 1.
                    final int resultCode = (err2 == null && !isErrorCode(result2
                            .getStatusCode())) ? 1 : -1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.action(result2, resultCode, err2);
                        }
                    });
                }
            }
        });
    }

    /**
     * Checks membership in the fixed errorCodes list only, so any status not listed counts as
     * success.
     */
    public static boolean isErrorCode(int statusCode) {
        return errorCodes.contains(statusCode);
    }

    private static boolean isGzipEncoded(HttpURLConnection conn) {
        // Each value is lower-cased and trimmed, so "GZIP " matches, but only an exact "gzip"
        // value triggers decompression.
        List<String> encodings = conn.getHeaderFields().get("Content-Encoding");
        if (encodings != null && encodings.size() > 0) {
            for (int i = 0; i < encodings.size(); i++) {
                if (encodings.get(i).toLowerCase(Locale.getDefault()).trim().equals("gzip")) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private static HttpResponse httpGet(String url,
                                        HashMap<String, String> headers) throws Exception {
        HttpResponse response = new HttpResponse();
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            // GET sends no body, so data is null and only headers and redirects apply.
            connection = connectWithRedirects(url, null, "GET", headers, false);
            int code = connection.getResponseCode();
            response.setStatusCode(code);
            response.setUrl(connection.getURL().toString());
            // Headers and body are read only for 200; other statuses return with just the code and
            // URL set.
            if (code == HttpURLConnection.HTTP_OK) {
                try {
                    in = connection.getInputStream();
                    if (isGzipEncoded(connection)) {
                        in = wrapGzip(in);
                    }
                } catch (Exception e) {
                    Logger.error(HttpHelper.class,
                            "request Get Failed, err ="
                                    + e.getMessage());
                }
                response.setHeaders(extractHeaders(connection));
                response.setBody(Utils.convertStreamToByteArray(in));
            }
            return response;
        } catch (Exception e) {
            // Rewrapping keeps only the message, so callers get a plain Exception without the
            // original type or cause.
            throw new Exception(e.getMessage());
        } finally {
            // Runs on every path, including the early return, so the stream is closed and the
            // socket released each time.
            Utils.closeStream(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpResponse httpPost(String url, byte[] postData,
                                         HashMap<String, String> headers) throws Exception {
        HttpResponse response = new HttpResponse();
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            // The POST body is written inside connectWithRedirects, once for each hop.
            connection = connectWithRedirects(url, postData, "POST", headers, false);
            int code = connection.getResponseCode();
            response.setStatusCode(code);
            response.setUrl(connection.getURL().toString());
            if (code == HttpURLConnection.HTTP_OK) {
                try {
                    in = connection.getInputStream();
                    if (isGzipEncoded(connection)) {
                        in = wrapGzip(in);
                    }
                } catch (Exception e) {
                    Logger.error(HttpHelper.class,
                            "request Post Failed, err ="
                                    + e.getMessage());
                }
                response.setHeaders(extractHeaders(connection));
                response.setBody(Utils.convertStreamToByteArray(in));
            }
            return response;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        } finally {
            Utils.closeStream(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Flattens the multi-valued header map into one string per name by passing each value list to
     * Utils.join with ";". Names whose value list is null or empty are dropped, and the result is
     * null only when there is no connection or header map.
     */
    private static HashMap<String, String> extractHeaders(
            HttpURLConnection connection) {
        HashMap<String, String> headers = null;
        if (connection != null && connection.getHeaderFields() != null) {
            headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> entry : connection
                    .getHeaderFields().entrySet()) {
                if (entry.getValue() != null && entry.getValue().size() > 0) {
                    headers.put(
                            entry.getKey(),
                            Utils.join(";",
                                    entry.getValue().toArray()));
                }
            }
        }
        return headers;
    }

    private static boolean downloadFile(String url, String filePath)
            throws Exception {
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            // Uses no extra headers, so only the defaults from openConnection apply.
            connection = connectWithRedirects(url, null, "GET", null, false);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                try {
                    in = connection.getInputStream();
                    if (isGzipEncoded(connection)) {
                        in = wrapGzip(in);
                    }
                    // Any existing file is deleted first so the download replaces it rather than
                    // appending.
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    // createNewFile returns false if the file could not be made afresh; an I/O
                    // error here, such as a missing parent directory, is caught below and also
                    // gives false.
                    if (file.createNewFile()) {
                        fos = new FileOutputStream(file);
                        // Copies in 1024-byte chunks until read returns -1 at end of stream; flush
                        // happens before returning true, and the finally block closes the file.
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = in.read(buffer)) != -1) {
                            fos.write(buffer, 0, bytesRead);
                        }
                        fos.flush();
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception ex) {
                    Logger.error(HttpHelper.class,
                            "request download Failed, err ="
                                    + ex.getMessage());
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        } finally {
            Utils.closeStream(in);
            Utils.closeStream(fos);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
