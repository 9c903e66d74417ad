/*
 * Stand-in for the watch server: one request as the server reads it. The query, a form body
 * and the text parts of a multipart body become one parameter map; file parts are kept with
 * their file name. The names the app signs are kept in the order and number they arrived, so
 * the signature can be checked the way SignInterceptor and HashUtil.sign build it.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Request {

    /** A file part of a multipart body. */
    static class Part {
        String name;
        String fileName;
        byte[] bytes;
    }

    String method;
    String path;
    /** The last path segment, e.g. "v2_findSetInfo". */
    String name;
    /** "S10APP", "S10PHONEINFO" or null for the other paths. */
    String module;
    /** The {sid} path segment, or null when the path has none. */
    String pathSid;
    String cookieSid;

    final Map<String, String> params = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();
    /** Names and values in the order the signature covers them (query first, then the body). */
    final List<String[]> signed = new ArrayList<>();
    boolean multipart;
    String sign;

    /** Filled in by the server: the account of the session (or null) and its session id. */
    Map<String, Object> sessionUser;
    String sid;

    static Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getRawPath();
        String[] segments = r.path.split("/");
        r.name = segments.length == 0 ? "" : decode(segments[segments.length - 1]);
        // /app/{sid}/S10APP/name, /S10APP/name, /app/public/S10PHONEINFO/name
        for (int i = 0; i < segments.length - 1; i++) {
            if ("S10APP".equals(segments[i]) || "S10PHONEINFO".equals(segments[i])) {
                r.module = segments[i];
                if (i >= 2 && "app".equals(segments[i - 2])) {
                    r.pathSid = decode(segments[i - 1]);
                }
            }
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && "JSESSIONID".equals(kv[0])) {
                    r.cookieSid = kv[1];
                }
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            List<String> seen = new ArrayList<>();
            for (String[] kv : pairs(query)) {
                // SignInterceptor reads each query name once, with its first value.
                if (!seen.contains(kv[0])) {
                    seen.add(kv[0]);
                    r.add(kv[0], kv[1]);
                }
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            r.multipart = true;
            r.readMultipart(body, type);
        } else if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            for (String[] kv : pairs(new String(body, StandardCharsets.UTF_8))) {
                r.add(kv[0], kv[1]);
            }
        }
        return r;
    }

    private void add(String name, String value) {
        if ("sign".equals(name)) {
            sign = value;
            return;
        }
        signed.add(new String[]{name, value});
        params.put(name, value);
    }

    String get(String name) {
        return params.get(name);
    }

    private static List<String[]> pairs(String text) {
        List<String[]> result = new ArrayList<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            result.add(new String[]{decode(kv[0]), kv.length > 1 ? decode(kv[1]) : ""});
        }
        return result;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void readMultipart(byte[] body, String contentType) {
        String boundary = null;
        for (String item : contentType.split(";")) {
            item = item.trim();
            if (item.startsWith("boundary=")) {
                boundary = item.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            int next = indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String partName = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition")) {
                    partName = attribute(line, "name");
                    fileName = attribute(line, "filename");
                }
            }
            if (partName != null) {
                if (fileName != null) {
                    Part part = new Part();
                    part.name = partName;
                    part.fileName = fileName;
                    part.bytes = content;
                    files.add(part);
                } else {
                    add(partName, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    /** name="..." or filename="..." of a Content-Disposition line. */
    private static String attribute(String line, String attribute) {
        for (String item : line.split(";")) {
            item = item.trim();
            if (item.startsWith(attribute + "=")) {
                String value = item.substring(attribute.length() + 1);
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
