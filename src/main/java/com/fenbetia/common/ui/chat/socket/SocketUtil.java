package com.fenbetia.common.ui.chat.socket;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Helpers shared by the socket threads: waiting and waking on a monitor, writing one message and
 * closing streams.
 */
public class SocketUtil {

    /**
     * Waits on lock for up to time ms (0 waits until notified). An interrupt ends the wait.
     */
    public static void toWait(Object lock, long time) {
        synchronized (lock) {
            try {
                lock.wait(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void toNotifyAll(Object lock) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Writes the message as its bytes, without length or delimiter, and flushes.
     */
    public static void write2Stream(String data, OutputStream out) throws IOException {
        out.write(data.getBytes());
        out.flush();
    }

    public static void closeStream(Closeable stream) {
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isConnected(Socket socket) {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }
}
