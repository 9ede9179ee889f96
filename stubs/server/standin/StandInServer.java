/*
 * Stand-in for the maker's HTTP server, which this project cannot have. It listens on 127.0.0.1;
 * the app reaches it through the JVM proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>), so every http://203.0.113.x:8050/... request lands here and is served
 * by the path of its URI. Requests are the app's form-encoded (or multipart) posts with a `code`
 * field; answers are URL-encoded as the app decodes them. What the app writes is kept per account
 * in a SQLite file, which is also the data file the app downloads after login.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One request: its page, its fields, and the files of a multipart post. */
    public static class Request {
        public String page;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int getInt(String name) {
            String v = get(name).trim();
            return v.length() == 0 ? 0 : (int) Double.parseDouble(v);
        }

        public double getDouble(String name) {
            String v = get(name).trim();
            return v.length() == 0 ? 0 : Double.parseDouble(v);
        }
    }

    /** Answers one `code`; the returned text is URL-encoded on the way out. */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    private final HttpServer server;
    public final Store store;
    private final Map<String, Handler> codes = new HashMap<String, Handler>();

    public StandInServer(int port, File dataDir) throws Exception {
        store = new Store(dataDir);
        Accounts.register(this);
        Finance.register(this);
        Pandian.register(this);
        Pos.register(this);
        Members.register(this);
        Partners.register(this);
        Goods.register(this);
        Bills.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
    }

    public void on(String code, Handler handler) {
        codes.put(code, handler);
    }

    public Handler handler(String code) {
        return codes.get(code);
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/datas/sqlites/db") && path.endsWith(".sqlite")) {
                String phone = path.substring("/datas/sqlites/db".length(), path.length() - ".sqlite".length());
                File file = store.exists(phone) ? store.dataFile(phone) : null;
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : Files.readAllBytes(file.toPath()));
            } else if (path.startsWith("/photos/") || path.startsWith("/pages/") || path.startsWith("/apk/")) {
                byte[] body = store.readFile(path);
                send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
            } else {
                Request request = parse(exchange);
                request.page = path;
                Handler handler = codes.get(request.get("code"));
                String answer = handler == null ? "error//code" : handler.handle(request);
                send(exchange, 200, URLEncoder.encode(answer, "UTF-8").getBytes(StandardCharsets.US_ASCII));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(request, body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
        }
        return request;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static void parseMultipart(Request request, byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = between(headers, "name=\"", "\"");
            if (headers.contains("filename=\"")) {
                request.files.put(name, content);
            } else {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String between(String text, String from, String to) {
        int a = text.indexOf(from) + from.length();
        return text.substring(a, text.indexOf(to, a));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the stand-in: StandInServer [port] [data folder]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8050;
        File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("standin").toFile();
        StandInServer server = new StandInServer(port, dir).start();
        System.out.println("stand-in listening on 127.0.0.1:" + server.port() + ", data in " + dir);
        Thread.currentThread().join();
    }
}
