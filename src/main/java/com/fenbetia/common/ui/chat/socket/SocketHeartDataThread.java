/*
 * Sends a heartbeat string on the connection's output stream every interval, 40 s unless setTime
 * changes it, until closed or until the socket is found disconnected. SocketClientThread builds it
 * with the writer it shares with the send thread, so each write and close locks that writer. A
 * write failure is reported to the listener set by setSocketI, and on every exit from run the
 * writer is closed.
 */
package com.fenbetia.common.ui.chat.socket;

import android.os.SystemClock;

import com.fenbetia.common.util.LogUtils;

import java.io.OutputStream;
import java.net.Socket;

/**
 * 建立的心跳连接
 * 
 */
public class SocketHeartDataThread extends Thread {

    /**
     * Volatile because close() sets it from another thread; run checks it after each sleep.
     */
    private volatile boolean           mIsCancle;                       // 是否取消标志

    private OutputStream mWriter;
    private long                       mTime     = 40 * 1000; // 心跳时间间隔
    private SocketBaseI mLience;
    private Socket    mSocket;
    private String sHeartData = "ZC";
    private static final String TAG = "SocketHeartDataThread";

    public SocketHeartDataThread(OutputStream mWriter, Socket mSocket) {

        this.mWriter = mWriter;
        this.mSocket = mSocket;

    }

    public void setTime(long time) {
        this.mTime = time;
    }


    public void setsHeartData(String sHeartData) {
        this.sHeartData = sHeartData;
    }

    public void close() {
        mIsCancle = true;
        this.interrupt();
        if (null != mWriter) {
            synchronized (mWriter) {
                SocketUtil.closeStream(mWriter);
            }
        }
    }

    @Override
    public void run() {
        try {
            while (!mIsCancle) {
                // SystemClock.sleep ignores interrupts, so close() takes effect only once this
                // sleep ends and the flag is read.
                SystemClock.sleep(mTime);
                //判断当前socket是否可用
                if(!SocketUtil.isConnected(mSocket)){
                    // A disconnected socket ends the loop without calling the listener; the writer
                    // is still closed in finally.
                    break;
                }
                if (mIsCancle) {
                    break;
                }
                if (null != mWriter) {
                    synchronized (mWriter) {
                        LogUtils.e("心跳内容" + sHeartData);
                        SocketUtil.write2Stream(sHeartData, mWriter);
                    }
                }
            }
        } catch (Exception e) {
            exception(e);
            e.printStackTrace();
        } finally {
            if (null != mWriter) {
                synchronized (mWriter) {
                    SocketUtil.closeStream(mWriter);
                }
            }
        }
    }

    public void exception(Exception e) {
        if (mLience != null) {
            mLience.exception(e);
        }
    }

    public void removeListener() {
        mLience = null;
    }

    public void setSocketI(SocketBaseI lience) {
        this.mLience = lience;
    }
}
