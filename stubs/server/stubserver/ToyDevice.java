package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the toy itself, which can't be had here; its pin code is the setting "pincode" of
 * data/device.properties. It has two ends on 127.0.0.1:
 * <ul>
 * <li>the air (airPort): what reaches the toy while it is set up, by BLE, the sound wave or the
 * smart-config broadcast. The phone's library stand-ins hand it one JSON line each ({"via":
 * "ble"|"sound"|"sclib", ...}) and get one word back: joined, no-network, wrong-password or ok.
 * When it is given a Wi-Fi it can join (data/wifi.json lists those in its reach, with their
 * passwords) it joins it and reports to the server with the user id it was given, as the real toy
 * does once it is online;</li>
 * <li>its LAN socket (lanPort): frames from the phone, each checked for its header and checksum.
 * Good ones are kept in frames; a download request is answered and the file that follows is kept
 * in files. Bad ones are counted in rejected.</li>
 * </ul>
 * Frames (numbers big-endian): a control frame is 36 bytes, 55 AA, the command bytes, and in byte 35
 * the sum of bytes 2..34. Any other frame is the head 7A 75 63 00, an int length, a body of that
 * length (an int type first: 2 download request, 3 file data, 0 close) and one byte, the sum of the
 * body. The toy answers a request with the head, an int code, a long value and the sum of code and
 * value bytes: 8192 accepted from position value, 4096 file exists, 1024 refused, 16384 finished.
 */
public class ToyDevice {
    static final int HEAD = 0x7A756300;
    static final int TYPE_CLOSE = 0;
    static final int TYPE_DATA = 3;

    public final String pincode;
    /** the good frames that came over the LAN, in order: 36-byte control frames and the bodies of download requests */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    /** the files it holds, by name: pushed over the LAN or fetched on the server's order */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public volatile int rejected;
    /** its download state as the server reports it: a code character, a kind letter, a file id */
    volatile String downstatus = "1";

    private final StubServer server;
    private final Map<String, String> networks = new LinkedHashMap<>();
    private final ServerSocket air;
    private final ServerSocket lan;

    ToyDevice(StubServer server) throws IOException {
        this.server = server;
        String setting = DeviceApi.defaults().getProperty("pincode", "");
        pincode = setting.isEmpty() ? "1000000000" + (100000 + (int) (Math.random() * 900000)) : setting;
        Map<String, String> reach = new Gson().fromJson(
                StubServer.data("wifi.json"),
                new TypeToken<Map<String, String>>() { }.getType());
        networks.putAll(reach);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        air = new ServerSocket(0, 50, loopback);
        lan = new ServerSocket(0, 50, loopback);
        listen(air, this::hear);
        listen(lan, this::talk);
    }

    public int airPort() {
        return air.getLocalPort();
    }

    public int lanPort() {
        return lan.getLocalPort();
    }

    void stop() {
        try {
            air.close();
            lan.close();
        } catch (IOException ignored) {
        }
    }

    private interface Peer {
        void serve(Socket socket) throws IOException;
    }

    private static void listen(ServerSocket listener, Peer peer) {
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    Thread thread = new Thread(() -> {
                        try (Socket s = socket) {
                            peer.serve(s);
                        } catch (IOException ignored) {
                            // the phone went away
                        }
                    });
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** One message through the air. */
    private void hear(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        JsonObject message = new JsonParser().parse(in.readLine()).getAsJsonObject();
        String via = message.get("via").getAsString();
        String answer;
        if (via.equals("sound")) {
            // the sound carries ssid, password and user id, one a line
            String[] parts = message.get("text").getAsString().split("\n", -1);
            answer = join(parts[0], parts[1], parts[2]);
        } else if (via.equals("ble")) {
            // the password field is password + "uid" + user id, or "[UDP_CONFIG:]uid" + user id when
            // the password comes by the smart-config broadcast that goes with it
            String field = message.get("password").getAsString();
            int mark = field.lastIndexOf("uid");
            if (field.startsWith("[UDP_CONFIG:]") || mark < 0) {
                answer = "ok";
            } else {
                answer = join(message.get("ssid").getAsString(), field.substring(0, mark), field.substring(mark + 3));
            }
        } else {
            answer = join(message.get("ssid").getAsString(), message.get("password").getAsString(), message.get("uid").getAsString());
        }
        System.out.println("[toy] " + via + " " + message.get("ssid") + " -> " + answer);
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        out.println(answer);
    }

    /** Joins the Wi-Fi if it is in reach and the password is right, then tells the server. */
    public String join(String ssid, String password, String uid) {
        String known = networks.get(ssid);
        if (known == null) {
            return "no-network";
        }
        if (!known.equals(password)) {
            return "wrong-password";
        }
        synchronized (server.store) {
            WifiApi.toyOnline(server.store, pincode, ssid, password, lan.getInetAddress().getHostAddress(), lanPort(), uid);
        }
        return "joined";
    }

    /** One LAN connection: frames until the phone closes it. */
    private void talk(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        Download download = null;
        while (true) {
            int first = in.read();
            if (first < 0) {
                return;
            }
            if (first == 0x55) {
                byte[] frame = new byte[36];
                frame[0] = (byte) first;
                in.readFully(frame, 1, 35);
                if ((frame[1] & 0xFF) != 0xAA || sum(frame, 2, 33) != (frame[35] & 0xFF)) {
                    rejected++;
                    continue;
                }
                frames.add(frame);
                System.out.println("[toy] control " + (frame[2] & 0xFF) + " " + (frame[3] & 0xFF));
                continue;
            }
            byte[] head = new byte[4];
            head[0] = (byte) first;
            in.readFully(head, 1, 3);
            if (ByteBuffer.wrap(head).getInt() != HEAD) {
                rejected++;
                continue;
            }
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            if (sum(body, 0, body.length) != in.readUnsignedByte()) {
                rejected++;
                continue;
            }
            ByteBuffer frame = ByteBuffer.wrap(body);
            int type = frame.getInt();
            if (type == TYPE_CLOSE) {
                return;
            }
            if (type == TYPE_DATA) {
                if (download != null) {
                    download.bytes.write(body, 4, body.length - 4);
                    if (download.end >= 0 && download.bytes.size() >= download.end) {
                        files.put(download.name, download.bytes.toByteArray());
                        System.out.println("[toy] received " + download.name + " " + download.bytes.size() + " bytes");
                        download = null;
                        answer(out, 16384, 0);
                    }
                }
                continue;
            }
            frames.add(body);
            frame.getInt(); // ip
            long position = frame.getLong();
            frame.getInt(); // size
            text(frame); // the phone's model
            text(frame); // the folder
            String name = text(frame);
            if (download == null) {
                if (files.containsKey(name)) {
                    answer(out, 4096, 0);
                } else {
                    download = new Download(name);
                    answer(out, 8192, 0);
                }
            } else if (download.name.equals(name)) {
                // the second request tells where the file ends
                download.end = position;
                answer(out, 8192, 0);
            } else {
                answer(out, 1024, 0);
            }
        }
    }

    private static String text(ByteBuffer frame) {
        byte[] bytes = new byte[frame.getShort()];
        frame.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static int sum(byte[] bytes, int from, int count) {
        int sum = 0;
        for (int i = from; i < from + count; i++) {
            sum += bytes[i];
        }
        return sum & 0xFF;
    }

    private static void answer(OutputStream out, int code, long value) throws IOException {
        ByteBuffer reply = ByteBuffer.allocate(17);
        reply.putInt(HEAD).putInt(code).putLong(value);
        reply.put((byte) sum(reply.array(), 4, 12));
        synchronized (out) {
            out.write(reply.array());
            out.flush();
        }
    }

    /** A file coming over the LAN: the toy keeps no part of a file, so it always starts at 0. */
    private static class Download {
        final String name;
        long end = -1;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Download(String name) {
            this.name = name;
        }
    }

    /**
     * On the server's order (a download handed over while the phone is on another network): fetches
     * url itself and keeps it as name, its state in downstatus: 0 while it works on the file, then
     * 2 done, 4 it already had it, 5 refused (busy with another file), 6 failed; kind is y or d.
     */
    void fetch(String url, String name, String kind, String fileid) {
        if (downstatus.startsWith("0")) {
            downstatus = "5" + kind + fileid;
            return;
        }
        if (files.containsKey(name)) {
            downstatus = "4" + kind + fileid;
            return;
        }
        downstatus = "0" + kind + fileid;
        Thread thread = new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                files.put(name, bytes.toByteArray());
                downstatus = "2" + kind + fileid;
            } catch (IOException e) {
                downstatus = "6" + kind + fileid;
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
