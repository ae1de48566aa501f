package com.http.download;

import android.content.Context;
import android.os.Handler;

import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;
import com.socket.client.SocketUntil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads url from byte startPos into SocketUntil.DOWNLOADDIRECTORY/name for the socket thread
 * to send on to the toy. Reports to the handler: 1 with the Long length to come once the server
 * answered, 131072 when the file can't be had or opened, then, after setstart(true), 32 about
 * once a second while bytes arrive, and 262144 when the transfer breaks (start again).
 */
public class HttpDownLoad extends Thread {
    private final Handler handler;
    private final String url;
    private final String name;
    private final long startPos;
    private volatile boolean interrupt = false;
    private volatile boolean start = false;

    public HttpDownLoad(Context context, Handler handler, String url, String name, long startPos) {
        this.handler = handler;
        this.url = url;
        this.name = name;
        this.startPos = startPos;
    }

    public void setiInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    /**
     * true once the toy accepted the file: the body is then written.
     */
    public void setstart(boolean start) {
        this.start = start;
    }

    @Override
    public void run() {
        Response response = null;
        FileOutputStream out;
        try {
            Request.Builder request = new Request.Builder().url(url);
            if (startPos > 0) {
                request.header("Range", "bytes=" + startPos + "-");
            }
            response = OkHttpUtils2.getInstance().getOkHttpClient().newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                send(131072, null);
                return;
            }
            File dir = new File(SocketUntil.DOWNLOADDIRECTORY);
            dir.mkdirs();
            out = new FileOutputStream(new File(dir, name));
        } catch (Exception e) {
            e.printStackTrace();
            if (response != null) {
                response.close();
            }
            send(131072, null);
            return;
        }
        send(1, Long.valueOf(response.body().contentLength()));
        try {
            while (!start) {
                if (interrupt) {
                    return;
                }
                Thread.sleep(100);
            }
            InputStream in = response.body().byteStream();
            byte[] buf = new byte[8192];
            long lastReport = 0;
            int len;
            while (!interrupt && (len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                long now = System.currentTimeMillis();
                if (now - lastReport >= 1000) {
                    out.flush();
                    send(32, null);
                    lastReport = now;
                }
            }
            out.flush();
        } catch (InterruptedException e) {
            // stopped from outside
        } catch (IOException e) {
            e.printStackTrace();
            if (!interrupt) {
                send(262144, null);
            }
        } finally {
            response.close();
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void send(int what, Object obj) {
        if (!interrupt) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }
}
