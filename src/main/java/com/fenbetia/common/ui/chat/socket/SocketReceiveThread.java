package com.fenbetia.common.ui.chat.socket;

import android.util.Log;

import java.io.EOFException;
import java.io.InputStream;

public class SocketReceiveThread extends Thread {
    private ReceiveIntface mReceiveLience;

    private volatile boolean         mIsCancle;                      // 是否取消socket
    private InputStream mRead;
    private static final String TAG = "SocketReceiveThread";
    public SocketReceiveThread(InputStream dataInputStream) {

        this.mRead = dataInputStream;
    }



    public void close() {
        mIsCancle = true;

        this.interrupt();
        if (null != mRead) {
            synchronized (mRead) {
                SocketUtil.closeStream(mRead);
            }
        }
    }

    @Override
    public void run() {
        try {
            // read() blocks until data arrives and returns -1 when the peer closes the stream.
            while (!mIsCancle && null != mRead) {
                // A buffer of at least 4096 bytes takes a whole message arriving while the
                // thread waits, rather than its first few bytes.
                byte[] b = new byte[Math.max(mRead.available(), 4096)];
                int size = mRead.read(b, 0, b.length);
                if (size < 0) {
                    if (mIsCancle) {
                        break;
                    }
                    throw new EOFException("Socket stream closed by peer");
                }
                if (size > 0) {
                    // Each chunk holds whatever bytes have arrived, so one message may span
                    // several chunks, or one chunk may hold several messages.
                    // Decoded with the platform default charset.
                    successMessage(new String(b, 0, size));
                    continue;
                }
                if (mIsCancle) {
                    break;
                }
            }
        } catch (Exception e) {
            // close() ends a blocked read with an exception, which is not a failure.
            if (!mIsCancle) {
                exception(e);
            }
            e.printStackTrace();
        } finally {
            if (null != mRead) {
                synchronized (mRead) {
                    SocketUtil.closeStream(mRead);
                }
            }
        }

    }


    private void successMessage(String result) {
        Log.w(TAG, result);
        if (mReceiveLience != null) {
            mReceiveLience.successMessage(result);
        }
    }


    public void exception(Exception e) {
        if (mReceiveLience != null) {
            mReceiveLience.exception(e);
        }
    }

    public void removeListener() {
        mReceiveLience = null;
    }

    public void setReceiveLience(ReceiveIntface lience) {
        this.mReceiveLience = lience;
    }
}
