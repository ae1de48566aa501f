package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the server stand-in: the chat socket (HttpSocket connects to VIDEO_IP_ADDRESS:PUB_PORT).
 * The phone writes AES-wrapped JSON objects ({"msg": E(json), "token": ...}) one after another with
 * no delimiter: validate (rollcode = its user id), answered at once, then C01, after which the
 * user's waiting chat messages (queued by ChatApi) are pushed one frame {"msg": E(json)} at a time:
 * C22 (voice; the phone acknowledges by echoing the frame), C22bd and C22emoji (text; acknowledged
 * by {"cmd":"C22bd","msgid"}). A message leaves the user's queue only when acknowledged; one not
 * acknowledged in time drops the connection and waits for the next one.
 */
class ChatServer {
    private static final String PENDING = "chatPending";
    private static final long ACK_WAIT_MS = 10000;
    private final ServerSocket socket;
    private final Store store;
    private final Gson gson = new Gson();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    ChatServer(StubServer server) throws IOException {
        store = server.store;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    clients.add(client);
                    new Connection(client).start();
                } catch (IOException ignored) {
                }
            }
        }, "stub-chat");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        drop();
    }

    /** Closes every phone's connection, as a dropped network does. */
    void drop() {
        for (Socket client : clients) {
            close(client);
        }
    }

    /** Queues a message for the user and wakes the connections; the caller holds the store's lock. */
    static void queue(Store store, Store.User user, Map<String, String> message) {
        pending(user).add(message);
        store.notifyAll();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, String>> pending(Store.User user) {
        return (List<Map<String, String>>) user.state.computeIfAbsent(PENDING, key -> new ArrayList<Map<String, String>>());
    }

    private void close(Socket client) {
        try {
            client.close();
        } catch (IOException ignored) {
        }
        clients.remove(client);
    }

    /** One phone's connection: this thread reads its frames; a second one pushes its messages. */
    private class Connection extends Thread {
        private final Socket client;
        private Store.User user;
        private String awaited;
        private boolean acknowledged;

        Connection(Socket client) {
            super("stub-chat-client");
            setDaemon(true);
            this.client = client;
        }

        @Override
        public void run() {
            try {
                JsonReader reader = new JsonReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                reader.setLenient(true);
                while (reader.peek() != JsonToken.END_DOCUMENT) {
                    JsonObject frame = new JsonParser().parse(reader).getAsJsonObject();
                    JsonObject payload = frame.has("msg") ? new JsonParser().parse(Aes.decrypt(frame.get("msg").getAsString())).getAsJsonObject() : frame;
                    System.out.println("[stub] chat socket <- " + payload);
                    handle(payload);
                }
            } catch (Exception e) {
                if (!client.isClosed()) {
                    System.out.println("[stub] chat socket: " + e);
                }
            } finally {
                close(client);
            }
        }

        private void handle(JsonObject payload) throws Exception {
            String cmd = payload.has("cmd") ? payload.get("cmd").getAsString() : "";
            switch (cmd) {
                case "validate": {
                    String rollcode = payload.has("rollcode") ? payload.get("rollcode").getAsString() : "";
                    synchronized (store) {
                        user = store.userById(rollcode);
                    }
                    JsonObject answer = new JsonObject();
                    answer.addProperty("cmd", "validate");
                    answer.addProperty("code", user == null ? "fail" : "success");
                    send(answer.toString());
                    if (user == null) {
                        close(client);
                    }
                    break;
                }
                case "C01":
                    if (user != null) {
                        Thread push = new Thread(this::push, "stub-chat-push");
                        push.setDaemon(true);
                        push.start();
                    }
                    break;
                // the phone echoes a voice message's frame, and answers a text message with C22bd
                case "C22":
                case "C22bd":
                    synchronized (this) {
                        if (payload.has("msgid") && payload.get("msgid").getAsString().equals(awaited)) {
                            acknowledged = true;
                            notifyAll();
                        }
                    }
                    break;
                default:
            }
        }

        private void push() {
            try {
                while (!client.isClosed()) {
                    Map<String, String> message;
                    synchronized (store) {
                        while (pending(user).isEmpty() && !client.isClosed()) {
                            store.wait(1000);
                        }
                        if (client.isClosed()) {
                            return;
                        }
                        message = pending(user).get(0);
                    }
                    synchronized (this) {
                        awaited = message.get("msgid");
                        acknowledged = false;
                    }
                    send(gson.toJson(message));
                    synchronized (this) {
                        long end = System.currentTimeMillis() + ACK_WAIT_MS;
                        while (!acknowledged && System.currentTimeMillis() < end) {
                            wait(Math.max(1, end - System.currentTimeMillis()));
                        }
                        if (!acknowledged) {
                            System.out.println("[stub] chat socket: no answer to " + message + ", dropping the connection");
                            close(client);
                            return;
                        }
                    }
                    synchronized (store) {
                        pending(user).remove(message);
                    }
                }
            } catch (Exception e) {
                close(client);
            }
        }

        private void send(String payload) throws Exception {
            JsonObject frame = new JsonObject();
            frame.addProperty("msg", Aes.encrypt(payload));
            System.out.println("[stub] chat socket -> " + payload);
            OutputStream out = client.getOutputStream();
            synchronized (client) {
                out.write(frame.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
    }
}
