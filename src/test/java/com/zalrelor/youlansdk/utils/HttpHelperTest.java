/*
 * Runs HttpHelper's GET, POST, download and charset calls against a raw socket server on loopback,
 * started before each test and closed after it. The server picks its reply from the request path:
 * redirect chains, a self-redirect loop, a gzip body, an echo, or a status code taken from the
 * last path segment. It records every request header in seen so tests can check what was sent.
 * Each async call goes through await, which sleeps and idles the main looper until the callback
 * has run, then gives the captured result, code and exception to the assertions.
 */
package com.zalrelor.youlansdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebSettings;

import com.zalrelor.youlansdk.AdManager;
import com.zalrelor.youlansdk.listeners.ActionCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    /**
     * Keeps the arguments of the one callback call; done is set last, and await polls it.
     */
    private static class Outcome<T> implements ActionCallback<T> {
        T result;
        int resultCode;
        Exception err;
        boolean done;

        @Override
        public void action(T result, int resultCode, Exception err) {
            this.result = result;
            this.resultCode = resultCode;
            this.err = err;
            done = true;
        }
    }

    private ServerSocket server;
    private String base;
    /**
     * Written by the server thread and read by the test thread, hence the concurrent map. A header
     * name seen again overwrites the earlier value.
     */
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    /**
     * A plain socket server: com.sun.net.httpserver would rewrite "Content-Encoding" as
     * "Content-encoding", and HttpHelper looks headers up by their exact name.
     */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; binding to loopback keeps the server local.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + server.getLocalPort();
        // Handles one connection at a time, one request each. An IOException on a connection is
        // ignored so the server keeps going, and closing the server in stopServer ends the loop.
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    serve(new BufferedInputStream(socket.getInputStream()), socket.getOutputStream());
                } catch (IOException ignored) {
                }
            }
        });
        // Daemon, so a server thread still blocked in accept never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void stopServer() throws IOException {
        server.close();
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        // The request line splits on spaces, and index 1 is the path: "GET /status/404 HTTP/1.1"
        // gives "/status/404".
        String path = readLine(in).split(" ")[1];
        int length = 0;
        // Header lines run until the blank line, and readLine returns "" at end of stream too.
        // Splitting at the first colon only keeps colons in values such as URLs.
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            String[] header = line.split(":", 2);
            seen.put(header[0], header[1].trim());
            if (header[0].equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(header[1].trim());
            }
        }
        // Reads the declared body, or less if the stream ends first; only /echo sends it back.
        byte[] body = in.readNBytes(length);
        if (path.equals("/moved")) {
            // /moved sends an absolute Location to /relative, which answers with the relative
            // "gzip". Following both hops checks that a relative Location is resolved against
            // /relative to reach /gzip.
            reply(out, "302 Found", "Location: " + base + "/relative\r\n", new byte[0]);
        } else if (path.equals("/relative")) {
            reply(out, "303 See Other", "Location: gzip\r\n", new byte[0]);
        } else if (path.equals("/loop")) {
            // Redirects to itself on every request, so only a redirect limit can end the chain.
            reply(out, "301 Moved Permanently", "Location: " + base + "/loop\r\n", new byte[0]);
        } else if (path.equals("/gzip")) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            // The GZIP stream is closed before toByteArray so the trailer is written and the body
            // is complete.
            try (GZIPOutputStream gz = new GZIPOutputStream(packed)) {
                gz.write("hello gzip".getBytes(StandardCharsets.UTF_8));
            }
            reply(out, "200 OK", "Content-Encoding: gzip\r\nContent-Type: text/plain; charset=UTF-8\r\n",
                    packed.toByteArray());
        } else if (path.equals("/echo")) {
            reply(out, "200 OK", "", body);
        } else {
            // Any other path answers with its last segment as the status code: "/status/503" gives
            // "503 Status" with body "failure".
            reply(out, path.substring(path.lastIndexOf('/') + 1) + " Status", "",
                    "failure".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Reads byte by byte up to '\n' or end of stream and drops every '\r', mapping each byte to
     * the char of the same value.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void reply(OutputStream out, String status, String headers, byte[] body)
            throws IOException {
        // Every reply carries Content-Length and Connection: close, because the socket is closed
        // after one reply. Each line in headers must already end with \r\n.
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /**
     * Waits at most 10 seconds, then fails the test if the callback has not run.
     */
    private static <T> Outcome<T> await(Consumer<Outcome<T>> call) throws InterruptedException {
        Outcome<T> outcome = new Outcome<>();
        call.accept(outcome);
        long deadline = System.currentTimeMillis() + 10000;
        while (!outcome.done && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("callback ran", outcome.done);
        return outcome;
    }

    private Outcome<HttpHelper.HttpResponse> get(String path, HashMap<String, String> headers)
            throws InterruptedException {
        return await(cb -> HttpHelper.getAsync(base + path, headers, cb));
    }

    @Test
    public void getFollowsRedirectsUnpacksGzipAndSendsCallerHeaders() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Caller", "splash");
        // /moved takes two redirects before reaching /gzip, and the caller's X-Caller header must
        // reach the server.
        Outcome<HttpHelper.HttpResponse> got = get("/moved", headers);

        assertNull(got.err);
        assertEquals(1, got.resultCode);
        assertEquals(200, got.result.getStatusCode());
        assertEquals("hello gzip", new String(got.result.getBody(), StandardCharsets.UTF_8));
        // The headers are those of the final gzip response, while the body arrives already
        // decompressed.
        assertEquals("gzip", got.result.getHeaders().get("Content-Encoding"));
        assertEquals("UTF-8", HttpHelper.getCharset(got.result.getHeaders()));
        assertEquals("splash", seen.get("X-Caller"));
    }

    @Test
    public void getReportsOnlyListedStatusesAsFailures() throws Exception {
        Outcome<HttpHelper.HttpResponse> notFound = get("/status/404", null);
        assertNull(notFound.err);
        // 404 counts as a failure: resultCode -1 and a null body, but still a response and no
        // exception.
        assertEquals(-1, notFound.resultCode);
        assertEquals(404, notFound.result.getStatusCode());
        assertNull(notFound.result.getBody());

        Outcome<HttpHelper.HttpResponse> unavailable = get("/status/503", null);
        assertNull(unavailable.err);
        // 503 is not treated as a failure and keeps resultCode 1.
        assertEquals(1, unavailable.resultCode);
        assertEquals(503, unavailable.result.getStatusCode());
    }

    @Test
    public void getFailsPastTheRedirectCap() throws Exception {
        // The self-redirect ends in an exception with no response and resultCode -1.
        Outcome<HttpHelper.HttpResponse> got = get("/loop", null);
        assertNotNull(got.err);
        assertNull(got.result);
        assertEquals(-1, got.resultCode);
    }

    @Test
    public void postSendsTheBodyAndReadsTheAnswer() throws Exception {
        byte[] body = "a=1&b=2".getBytes(StandardCharsets.UTF_8);
        Outcome<HttpHelper.HttpResponse> got =
                await(cb -> HttpHelper.postAsync(base + "/echo", body, null, cb));
        assertNull(got.err);
        assertEquals(1, got.resultCode);
        // /echo returns the posted bytes unchanged, which shows the body was sent whole.
        assertArrayEquals(body, got.result.getBody());

        Outcome<HttpHelper.HttpResponse> failed =
                await(cb -> HttpHelper.postAsync(base + "/status/500", body, null, cb));
        assertNull(failed.err);
        assertEquals(-1, failed.resultCode);
        // A 500 answer to a POST gives resultCode -1 but keeps the response and its status.
        assertEquals(500, failed.result.getStatusCode());
    }

    @Test
    public void downloadWritesTheBodyAndRefusesAnErrorStatus() throws Exception {
        File file = File.createTempFile("download", ".bin");
        Outcome<Boolean> saved = await(cb -> HttpHelper.downloadAsync(base + "/gzip", file.getPath(), cb));
        assertTrue(saved.result);
        assertEquals(1, saved.resultCode);
        // The downloaded file holds the decompressed text, not the gzip bytes.
        assertEquals("hello gzip", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        Outcome<Boolean> missing = await(cb -> HttpHelper.downloadAsync(base + "/status/404", file.getPath(), cb));
        // 404 reports false with resultCode -1 and no exception.
        assertFalse(missing.result);
        assertEquals(-1, missing.resultCode);
        assertNull(missing.err);
    }

    @Test
    public void charsetComesFromTheContentTypeOrDefaultsToUtf8() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/html; charset=GBK");
        // The charset parameter is returned as written, case included.
        assertEquals("GBK", HttpHelper.getCharset(headers));
        headers.put("Content-Type", "text/html");
        // Without a charset parameter the default is lowercase "utf-8", unlike the "UTF-8" parsed
        // in the gzip test.
        assertEquals("utf-8", HttpHelper.getCharset(headers));
    }

    @Test
    public void initDeviceUserAgentReplacesTheCallersOne() throws Exception {
        // Once init has set the device, the User-Agent the server records is the WebView default
        // and not the caller's value.
        AdManager.init(RuntimeEnvironment.getApplication());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "caller");
        get("/gzip", headers);
        assertEquals(WebSettings.getDefaultUserAgent(RuntimeEnvironment.getApplication()),
                seen.get("User-Agent"));
    }
}
