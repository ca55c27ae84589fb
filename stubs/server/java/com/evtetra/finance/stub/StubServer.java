// Stub server: a small working replacement of the finance backend, written from the app's callers, for the tests and the start command.
package com.evtetra.finance.stub;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    /** Rows per page of every paged list. */
    public static final int PAGE_SIZE = 5;
    private static final String JSON = "application/json;charset=UTF-8", TEXT = "text/plain;charset=UTF-8";
    private static StubServer shared;

    public final State state = State.load();
    private final int port;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private ServerSocket socket;
    private ExecutorService pool;

    public interface Handler {
        /** Returns a Map or bean (sent as JSON), a {@link Bytes}, or null (404). */
        Object handle(Call c) throws Exception;
    }

    /** Thrown to answer {code, msg}. */
    public static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static final class Bytes {
        final String type;
        final byte[] data;

        Bytes(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    public static final class Upload {
        public final String name, filename;
        public final byte[] data;

        Upload(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    public StubServer(int port) {
        this.port = port;
        HomeApi.register(this);
        UpdateApi.register(this);
        AccountApi.register(this);
        InvestApi.register(this);
        AssetsApi.register(this);
        MoneyApi.register(this);
        MessageApi.register(this);
        PromotionApi.register(this);
    }

    /** An exact path, or a prefix ending in "/*" that matches one more path segment. */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    public void start() throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    if (!socket.isClosed()) e.printStackTrace();
                }
            }
        });
    }

    /** One shared server per JVM, on the port of the system property finance.url. */
    public static synchronized StubServer startOnce() {
        if (shared == null) {
            StubServer s = new StubServer(URI.create(System.getProperty("finance.url", "http://127.0.0.1:18480")).getPort());
            try {
                s.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            shared = s;
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18480));
        s.start();
        System.out.println("stub server at http://127.0.0.1:" + s.socket.getLocalPort());
        Thread.currentThread().join();
    }

    public static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = row("code", 0);
        m.putAll(row(keysAndValues));
        return m;
    }

    /** An answer's row: a map of the given keys and values, in order. */
    public static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    public static Fail fail(int code, String msg) {
        return new Fail(code, msg);
    }

    public static Bytes bytes(String type, byte[] data) {
        return new Bytes(type, data);
    }

    /** ok() with currPage, totalPage and the page (param currPage, 1-based) of all under key. */
    public static Map<String, Object> paged(Call c, String key, List<?> all) {
        int page = c.param("currPage") == null ? 1 : Integer.parseInt(c.param("currPage"));
        int from = Math.min(all.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        return ok("currPage", page, "totalPage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE,
                key, new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
    }

    public static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            for (String line; (line = readLine(in)) != null; ) {
                if (line.isEmpty()) continue;
                String[] request = line.split(" ");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int i = h.indexOf(':');
                    if (i > 0) headers.put(h.substring(0, i).trim(), h.substring(i + 1).trim());
                }
                Call c = new Call(this, request[0], request[1], headers, readBody(in, headers));
                boolean close = !"HTTP/1.1".equals(request[2]) || "close".equalsIgnoreCase(headers.get("Connection"));
                respond(c, out, close);
                if (close) return;
            }
        } catch (IOException e) {
            // the client went away or idled out
        }
    }

    private void respond(Call c, OutputStream out, boolean close) throws IOException {
        Handler h = routes.get(c.path);
        if (h == null) h = routes.get(c.path.substring(0, c.path.lastIndexOf('/') + 1) + "*");
        int status = 200;
        String type = JSON;
        byte[] data;
        try {
            Object r = null;
            if (h != null) synchronized (state) {
                r = h.handle(c);
            }
            if (r == null) {
                status = 404;
                type = TEXT;
                data = ("no such path: " + c.path).getBytes(UTF_8);
            } else if (r instanceof Bytes b) {
                type = b.type;
                data = b.data;
            } else {
                data = gson.toJson(r).getBytes(UTF_8);
            }
        } catch (Fail f) {
            Map<String, Object> m = ok();
            m.put("code", f.code);
            m.put("msg", f.getMessage());
            data = gson.toJson(m).getBytes(UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = TEXT;
            data = String.valueOf(e).getBytes(UTF_8);
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status)
                .append(status == 200 ? " OK" : status == 404 ? " Not Found" : " Internal Server Error")
                .append("\r\nContent-Type: ").append(type).append("\r\nContent-Length: ").append(data.length).append("\r\n");
        for (String v : c.cookies) head.append("Set-Cookie: ").append(v).append("\r\n");
        if (close) head.append("Connection: close\r\n");
        out.write(head.append("\r\n").toString().getBytes(UTF_8));
        out.write(data);
        out.flush();
        System.out.println("[stub] " + c.method + " " + c.path + " " + c.params + " -> " + status + " " + data.length + "B");
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) >= 0 && ch != '\n') if (ch != '\r') b.write(ch);
        return ch < 0 && b.size() == 0 ? null : b.toString(ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) b.write(in.readNBytes(n));
            for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) ;
            return b.toByteArray();
        }
        String length = headers.get("Content-Length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
    }

    /** One request: its path, params (query, form or multipart fields), headers, files and session. */
    public static final class Call {
        public final String method, path;
        public final Map<String, Upload> files = new HashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, String> headers;
        private final List<String> cookies = new ArrayList<>();
        private final StubServer server;

        Call(StubServer server, String method, String target, Map<String, String> headers, byte[] body) {
            this.server = server;
            this.method = method;
            this.headers = headers;
            int q = target.indexOf('?');
            path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) form(target.substring(q + 1));
            String type = headers.getOrDefault("Content-Type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8));
            else if (type.startsWith("multipart/form-data"))
                multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return headers.get(name);
        }

        /** http://host:port of this server as the client named it. */
        public String baseUrl() {
            String host = header("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + server.socket.getLocalPort());
        }

        /** The account of the request's "cookie: SID=..." session, else a -4 answer. */
        public State.Account user() {
            String cookie = header("cookie");
            if (cookie != null) for (String part : cookie.split(";")) {
                part = part.trim();
                State.Account a = part.startsWith("SID=") ? server.state.session(part.substring(4)) : null;
                if (a != null) return a;
            }
            throw fail(-4, "登录已失效，请重新登录");
        }

        /** Adds the response header "Set-Cookie: value". */
        public void setCookie(String value) {
            cookies.add(value);
        }

        private void form(String s) {
            for (String kv : s.split("&")) {
                int e = kv.indexOf('=');
                if (!kv.isEmpty()) params.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8),
                        e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] sep = ("--" + boundary).getBytes(ISO_8859_1);
            for (int i = indexOf(body, sep, 0), next; i >= 0; i = next) {
                int start = i + sep.length + 2;
                next = indexOf(body, sep, start);
                int data = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
                if (next < 0 || data < 0 || data > next) return;
                String head = new String(body, start, data - start, UTF_8);
                String name = attr(head, "name"), filename = attr(head, "filename");
                byte[] bytes = Arrays.copyOfRange(body, data + 4, next - 2);
                if (filename == null) params.put(name, new String(bytes, UTF_8));
                else files.put(name, new Upload(name, filename, bytes));
            }
        }

        private static String attr(String head, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
