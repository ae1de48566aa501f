/*
 * Writes queued strings to the connection's output stream on its own thread. sendMsg adds to a
 * concurrent queue and wakes the thread, which polls one message at a time and waits on the
 * queue's monitor while it is empty. wakeSendTask wakes it to shut down, after which it closes the
 * writer it shares with the heartbeat thread. Write errors go to the listener set by setSocketI.
 */
package com.fenbetia.common.ui.chat.socket;

import android.util.Log;

import java.io.OutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 管理客户端写的线程
 * 
 */
public class SocketSendThread extends Thread {


    /** 发送的等待队列 */
    private volatile ConcurrentLinkedQueue<String> dataQueue = new ConcurrentLinkedQueue<String>();

    private boolean mIsCancle; // 是否取消socket

    private OutputStream mWriter;
    private SocketBaseI mLience;
    /** 是否关闭发送任务 */
    private volatile boolean closeSendTask;

    private static final String TAG = "SocketSendThread";

    public SocketSendThread(OutputStream mWriter) {
        this.mWriter = mWriter;
    }



    public void sendMsg(String msg) {
        dataQueue.add(msg);
        Log.e(TAG, "唤醒线程");
        SocketUtil.toNotifyAll(dataQueue);
    }

    /**
     * 取消socket
     */

    public void close() {
        mIsCancle = true;
        this.interrupt();
        if (null != mWriter) {
            synchronized (mWriter) {
                SocketUtil.closeStream(mWriter);
            }

        }

    }

    /**
     * 唤醒发送线程 关闭此任务
     */
    public void wakeSendTask() {
        Log.e(TAG, "唤醒线程");
        // Set before notifying so the woken thread sees it; run acts on it only once poll finds
        // the queue empty, so queued messages are still written unless clearData empties the queue
        // first.
        closeSendTask = true;
        SocketUtil.toNotifyAll(dataQueue);
    }

    @Override
    public void run() {
        try {
            while (!mIsCancle) {
                String data = dataQueue.poll();
                if (null == data) {
                    synchronized (dataQueue) {
                        // Rechecking inside the lock lets a message or close request that arrived
                        // after poll skip the wait instead of sleeping through it.
                        if (dataQueue.isEmpty() && !closeSendTask) {
                            SocketUtil.toWait(dataQueue, 0);
                        }
                    }
                    Log.w(TAG, "唤醒成功");
                    if (closeSendTask) {
                        // close() sets mIsCancle, so the loop ends after this pass.
                        close();
                    }
                } else {
                    if (null != mWriter) {
                        synchronized (mWriter) {
                            SocketUtil.write2Stream(data, mWriter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // For SocketClientThread this listener is the shared callback, which may start a
            // reconnect.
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

    public void clearData() {
        // Discards unsent messages; SocketClientThread calls it while tearing a connection down.
        dataQueue.clear();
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
