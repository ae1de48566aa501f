package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Part of the server stand-in: the chat socket (HttpSocket connects to VIDEO_IP_ADDRESS:PUB_PORT). */
class ChatServer {
    private final ServerSocket socket;

    ChatServer(StubServer server) throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    client.getInputStream().read();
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
    }
}
