package com.fenbetia.common.ui.chat.socket;

import android.util.Log;

import java.io.InputStream;

public class SocketReceiveThread extends Thread {
    private ReceiveIntface mReceiveLience;

    private boolean                  mIsCancle;                      // 是否取消socket
    private InputStream mRead;
    /**
     * Reads shorter than 10 bytes are consumed but not delivered; for example, a 4-byte read is
     * dropped.
     */
    private int testLenth = 10;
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
            // available() does not block, so this loop keeps polling while no data arrives.
            while (!mIsCancle && null != mRead) {
                int size = mRead.available();
                if (size > 0) {
                    byte[] b = new byte[size];
                    // Each chunk holds whatever bytes have arrived, so one message may span
                    // several chunks, or one chunk may hold several messages.
                    mRead.read(b, 0, size);
                    if (size >= testLenth) {
                        // Decoded with the platform default charset.
                        successMessage(new String(b));
                    }
                    continue;
                }
                if (mIsCancle) {
                    break;
                }
            }
        } catch (Exception e) {
            exception(e);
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
