package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's server, which can't be had here: a plain HTTP server on 127.0.0.1 with the
 * paths that HttpUtils2 posts to (BASEURL + the method's name). Each request's parameters come from a
 * JSON body, a form, a multipart body (uploaded files are kept) or the query; the answer is JSON, or
 * the bytes of a file.
 * State lives in memory (Store), computed from the requests. Run alone: java stubserver.StubServer [port].
 */
public class StubServer {

    /** One server call: reads the request's parameters, answers with an object that becomes JSON. */
    public interface Api {
        Object handle(Req req) throws Exception;
    }

    /** A request's parameters and uploaded files. */
    public static class Req {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, File> files = new HashMap<>();

        Req(String path) {
            this.path = path;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** the stand-in's data files */
    static final File DATA = new File("stubs/server/data");

    public final Store store = new Store();
    final Map<String, Api> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer http;
    private ChatServer chat;
    /** the toy, set up over the air and reached on its LAN socket */
    public ToyDevice toy;
    public final File uploads;

    private StubServer() throws IOException {
        uploads = Files.createTempDirectory("stub-uploads").toFile();
        AccountApi.register(this);
        HomeApi.register(this);
        ListApi.register(this);
        AiApi.register(this);
        TextbookApi.register(this);
        ProfileApi.register(this);
        DeviceApi.register(this);
        WifiApi.register(this);
        LanApi.register(this);
        ChatApi.register(this);
        ShareApi.register(this);
        ClockApi.register(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        server.chat = new ChatServer(server);
        server.toy = new ToyDevice(server);
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int chatPort() {
        return chat.port();
    }

    /** Closes the phones' chat socket connections, as a dropped network does. */
    public void dropChatConnections() {
        chat.drop();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        chat.stop();
        toy.stop();
    }

    /** The text of a data file. */
    static String data(String name) throws IOException {
        return Files.readString(new File(DATA, name).toPath());
    }

    void route(String name, Api api) {
        routes.put(name, api);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] answer;
        int status = 200;
        try {
            if (path.startsWith("files/")) {
                answer = Files.readAllBytes(new File(uploads, path.substring(6)).toPath());
            } else {
                Api api = routes.get(path);
                if (api == null) {
                    status = 404;
                    answer = ("no such call: " + path).getBytes(StandardCharsets.UTF_8);
                    System.out.println("[stub] 404 " + path);
                } else {
                    Req req = parse(exchange, path);
                    Object result;
                    synchronized (store) {
                        result = api.handle(req);
                    }
                    if (result instanceof byte[]) {
                        answer = (byte[]) result;
                    } else {
                        String json = result instanceof String ? (String) result : gson.toJson(result);
                        System.out.println("[stub] " + path + " " + req.params + " -> " + json);
                        answer = json.getBytes(StandardCharsets.UTF_8);
                        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            e.printStackTrace();
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Req parse(HttpExchange exchange, String path) throws IOException {
        Req req = new Req(path);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, req.params);
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (type.startsWith("multipart/")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), req, uploads);
            if (authorization != null) {
                json(authorization, req.params);
            }
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                json(text, req.params);
            } else {
                form(text, req.params);
            }
        }
        return req;
    }

    /** A JSON object's members; an AES-wrapped one ({"msg", "token"}) is unwrapped first. */
    private static void json(String text, Map<String, String> into) throws IOException {
        JsonObject json = new JsonParser().parse(text).getAsJsonObject();
        if (json.has("msg") && json.has("token")) {
            try {
                json = new JsonParser().parse(Aes.decrypt(json.get("msg").getAsString())).getAsJsonObject();
            } catch (Exception e) {
                throw new IOException("can't unwrap " + text, e);
            }
        }
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            into.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
    }

    private static void form(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8833);
        System.out.println("[stub] server on " + server.url() + ", chat socket on port " + server.chatPort());
    }
}
