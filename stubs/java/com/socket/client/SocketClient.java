// Stand-in for the toy maker's native socket client (com.socket.client), which no registry serves.
package com.socket.client;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * TCP sockets to the toy over java.net.Socket, known by an id (1, 2, ...). The threads report to
 * the caller's Handler with these message codes:
 * <ul>
 * <li>SocketConnectThread: 4 connected (obj Integer id), 8 connection failed;</li>
 * <li>SocketReadThread: each reply's code (see SocketDataPackage; obj Long value for code 1, an
 * Integer value otherwise), 32768 when the connection is lost;</li>
 * <li>SocketSendRequestPackage and SocketSendFileThread: 64 when a write fails; the file thread
 * also 32 at most once a second while it sends.</li>
 * </ul>
 * A thread told setInterrupt(true) stops and reports nothing more.
 */
public class SocketClient {

    private static final int CONNECT_TIMEOUT = 5000;

    private static final Map<Integer, Socket> sSockets = new ConcurrentHashMap<>();

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    /**
     * @return the number of bytes written, or -1 if the socket is unknown or the write failed
     */
    public static int nativeSocketWrite(int socketId, byte[] data, int length) {
        Socket socket = sSockets.get(socketId);
        if (socket == null) {
            return -1;
        }
        try {
            OutputStream out = socket.getOutputStream();
            synchronized (socket) {
                out.write(data, 0, length);
                out.flush();
            }
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    public static void nativeCloseSocket(int socketId) {
        Socket socket = sSockets.remove(socketId);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * The part the threads share: the handler to report to and the stop flag.
     */
    abstract static class ReportingThread extends Thread {

        final Handler handler;

        volatile boolean interrupt;

        ReportingThread(Handler handler) {
            this.handler = handler;
        }

        public void setInterrupt(boolean interrupt) {
            this.interrupt = interrupt;
            if (interrupt) {
                interrupt();
            }
        }

        void report(int what, Object obj) {
            if (!interrupt) {
                handler.obtainMessage(what, obj).sendToTarget();
            }
        }
    }

    public static class SocketConnectThread extends ReportingThread {

        private final String ip;

        public SocketConnectThread(Context context, Handler handler, String ip) {
            super(handler);
            this.ip = ip;
        }

        @Override
        public void run() {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(ip, SocketUntil.PORT), CONNECT_TIMEOUT);
            } catch (IOException | IllegalArgumentException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                report(8, null);
                return;
            }
            int id = sNextId.getAndIncrement();
            sSockets.put(id, socket);
            if (interrupt) {
                nativeCloseSocket(id);
                return;
            }
            report(4, id);
        }
    }

    public static class SocketSendRequestPackage extends ReportingThread {

        private final int socketId;

        private final byte[] data;

        public SocketSendRequestPackage(Context context, Handler handler, int socketId, byte[] data) {
            super(handler);
            this.socketId = socketId;
            this.data = data;
        }

        @Override
        public void run() {
            if (!interrupt && nativeSocketWrite(socketId, data, data.length) < 0) {
                report(64, null);
            }
        }
    }

    public static class SocketReadThread extends ReportingThread {

        private static final int POLL = 500;

        private final int socketId;

        public SocketReadThread(Context context, Handler handler, int socketId) {
            super(handler);
            this.socketId = socketId;
        }

        @Override
        public void run() {
            Socket socket = sSockets.get(socketId);
            if (socket == null) {
                report(32768, null);
                return;
            }
            byte[] reply = new byte[SocketDataPackage.REPLY_LENGTH];
            int filled = 0;
            try {
                // A short timeout lets the loop see setInterrupt while no reply comes.
                socket.setSoTimeout(POLL);
                InputStream in = socket.getInputStream();
                while (!interrupt) {
                    int n;
                    try {
                        n = in.read(reply, filled, reply.length - filled);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    if (n < 0) {
                        break;
                    }
                    filled += n;
                    if (filled == reply.length) {
                        filled = 0;
                        ByteBuffer buffer = ByteBuffer.wrap(reply);
                        if (buffer.getInt() != SocketDataPackage.HEAD
                                || SocketDataPackage.sum(reply, 4, 12) != (reply[16] & 0xFF)) {
                            continue;
                        }
                        int code = buffer.getInt();
                        long value = buffer.getLong();
                        report(code, code == 1 ? (Object) value : (Object) (int) value);
                    }
                }
            } catch (IOException ignored) {
                // Closed or broken: reported below.
            }
            report(32768, null);
        }
    }

    /**
     * Sends the file SocketUntil.DOWNLOADDIRECTORY + fileName in data frames, fileTotal bytes from
     * its start, waiting for the bytes still being downloaded into it. The socket is already open,
     * so the toy's ip is not needed again.
     */
    public static class SocketSendFileThread extends ReportingThread {

        private static final int CHUNK = 4096;

        private static final long WAIT = 100;

        private static final long PROGRESS_INTERVAL = 1000;

        private final int socketId;

        private final String fileName;

        private final long fileTotal;

        public SocketSendFileThread(Context context, Handler handler, int socketId, String fileName,
                                    String ip, long fileTotal) {
            super(handler);
            this.socketId = socketId;
            this.fileName = fileName;
            this.fileTotal = fileTotal;
        }

        @Override
        public void run() {
            File file = new File(SocketUntil.DOWNLOADDIRECTORY, fileName);
            byte[] buffer = new byte[CHUNK];
            long sent = 0;
            long lastProgress = 0;
            RandomAccessFile in = null;
            try {
                while (!interrupt && sent < fileTotal) {
                    if (in == null) {
                        if (!file.isFile()) {
                            Thread.sleep(WAIT);
                            continue;
                        }
                        in = new RandomAccessFile(file, "r");
                    }
                    in.seek(sent);
                    int n = in.read(buffer, 0, (int) Math.min(CHUNK, fileTotal - sent));
                    if (n <= 0) {
                        Thread.sleep(WAIT);
                        continue;
                    }
                    byte[] frame = SocketDataPackage.DataPackage(buffer, n);
                    if (nativeSocketWrite(socketId, frame, frame.length) < 0) {
                        report(64, null);
                        return;
                    }
                    sent += n;
                    long now = System.currentTimeMillis();
                    if (now - lastProgress >= PROGRESS_INTERVAL) {
                        lastProgress = now;
                        report(32, null);
                    }
                }
            } catch (InterruptedException ignored) {
                // Stopped by setInterrupt.
            } catch (IOException e) {
                report(64, null);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
