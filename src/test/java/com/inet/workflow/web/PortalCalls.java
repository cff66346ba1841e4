/*
 * Lets tests drive the plug-in's HTTP services. A PortalHost is started on the first request, with
 * port argument 0, and is reused by every later call from any test class. call encodes key/value
 * pairs as a URL-encoded form, upload wraps them with one file in a multipart body, and logged
 * captures System.err around a call. All three hand their body to send, which adds Basic
 * credentials and posts it through one shared HttpClient. Each answer comes back as a Reply
 * holding status, body text and content type, with helpers that parse the body as JSON.
 */
package com.inet.workflow.web;

import com.inet.xportal.web.host.PortalHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Starts the host stand-in once for all tests and calls the plug-in's data services over HTTP as a
 * given user, the way a browser does.
 */
public final class PortalCalls {

    /**
     * Created by the first base() call and never stopped here, so later tests reuse the same host
     * and every graph, task and mapping stored in it.
     */
    private static PortalHost host;
    private static final HttpClient client = HttpClient.newHttpClient();

    private PortalCalls() {
    }

    /**
     * The reply of one call.
     */
    public static final class Reply {
        public final int status;
        public final String body;
        /**
         * Value of the first Content-Type response header, or an empty string when the reply has
         * none.
         */
        public final String contentType;

        Reply(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        /**
         * Parses the body again on each call, so a caller that reads several fields should keep
         * the returned object.
         */
        public JSONObject json() {
            return JSONObject.fromObject(body);
        }

        public JSONArray array() {
            return JSONArray.fromObject(body);
        }

        /**
         * The message key of the first violation of a 400 reply.
         */
        public String violation() {
            // Expects a body shaped like {"violations":[{"message":"KEY"}]}; a reply of another
            // shape makes json-lib throw here rather than return null.
            return json().getJSONArray("violations").getJSONObject(0).getString("message");
        }

        @Override
        public String toString() {
            return status + " " + body;
        }
    }

    private static synchronized String base() throws Exception {
        if (host == null) {
            host = PortalHost.start(0);
        }
        return "http://127.0.0.1:" + host.getPort() + "/";
    }

    /**
     * Posts the given key/value pairs as form parameters to the uri, signed in as user.
     */
    public static Reply call(String user, String uri, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Pairs are read two at a time, so a trailing key without a value is dropped and an empty
        // keyValues gives an empty body; ("zone","Z 1","name","a&b") gives zone=Z+1&name=a%26b.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        }
        return send(user, uri, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Like call, and appends to log what the host logged meanwhile (the host stand-in logs to stderr).
     */
    public static Reply logged(StringBuilder log, String user, String uri, String... keyValues) throws Exception {
        // System.err is replaced for the whole process, so anything printed by any thread during
        // the call lands in the copy; autoflush true stops println output from staying buffered.
        PrintStream err = System.err;
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        System.setErr(new PrintStream(copy, true, StandardCharsets.UTF_8));
        try {
            return call(user, uri, keyValues);
        } finally {
            // Restored in finally, and the captured text is appended even when the call throws, so
            // a failing request still leaves its output for the assertion message.
            System.setErr(err);
            log.append(copy.toString(StandardCharsets.UTF_8));
        }
    }

    /**
     * Posts the form parameters and one file as a multipart request.
     */
    public static Reply upload(String user, String uri, String fileName, String fileType, byte[] content, String... keyValues) throws Exception {
        String boundary = "----portal" + System.nanoTime();
        StringBuilder head = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // Field names and values are written raw, neither quoted nor encoded, each as its own
            // part ahead of the single file part named file.
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(keyValues[i])
                    .append("\"\r\n\r\n").append(keyValues[i + 1]).append("\r\n");
        }
        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"").append(fileName)
                .append("\"\r\nContent-Type: ").append(fileType).append("\r\n\r\n");
        byte[] start = head.toString().getBytes(StandardCharsets.UTF_8);
        byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        // Joins the head, the raw file bytes and the closing delimiter so binary content never
        // passes through a String; a 120-byte head, 10 file bytes and a 40-byte end give 170
        // bytes, with the file at offsets 120 to 129.
        byte[] body = new byte[start.length + content.length + end.length];
        System.arraycopy(start, 0, body, 0, start.length);
        System.arraycopy(content, 0, body, start.length, content.length);
        System.arraycopy(end, 0, body, start.length + content.length, end.length);
        return send(user, uri, "multipart/form-data; boundary=" + boundary, body);
    }

    private static Reply send(String user, String uri, String type, byte[] body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base() + uri)).header("Content-Type", type)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body));
        // A null user sends no Authorization header, giving an anonymous request; otherwise the
        // user code goes out as Basic credentials with the fixed password x, for example alice:x
        // encoded in Base64.
        if (user != null) {
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":x").getBytes(StandardCharsets.UTF_8)));
        }
        HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        // The body is always decoded as UTF-8, whatever charset the reply declares.
        return new Reply(response.statusCode(), new String(response.body(), StandardCharsets.UTF_8),
                response.headers().firstValue("Content-Type").orElse(""));
    }
}
