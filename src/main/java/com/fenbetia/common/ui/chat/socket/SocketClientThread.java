/*
 * Owns one TCP client connection: run() connects to the given host and port, then starts a receive
 * thread, a send thread and, if enabled, a heartbeat thread that share the socket's streams and
 * all report through one inner callback. Received text goes to the SocketClientLience set by
 * setClientLience, whose init() runs once the threads are up. A failure reported by those threads,
 * some failed connects and a network-restored broadcast lead to stopThread, which tears everything
 * down and, while reconnect is on, waits and connects again. Heartbeat settings are read at
 * connect time, so set them before start().
 */
package com.fenbetia.common.ui.chat.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import com.fenbetia.common.util.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * socket建立连接以及断开连接
 */
public class SocketClientThread extends Thread {

    /**
     * Host and port are kept so every reconnect in initSocket dials the same server.
     */
    private String mAddress;// 服务器IP

    private int mPort;// 服务器端口

    // 客户端Socket
    private Socket mSocket;
    /** 接收数据线程 */
    private SocketReceiveThread mReceiveThread;
    /** 发送数据线程 */
    private SocketSendThread mSendThread;
    /** 心跳线程 */
    private SocketHeartDataThread mHeartDataThread;
    /**
     * Created once and handed to every receive, send and heartbeat thread, so all of them report
     * to the same object across reconnects.
     */
    private final Clientlience mClientLience;
    /**
     * Read at each callback rather than captured, so it may be set after construction; while null,
     * received text is dropped and init() is skipped.
     */
    private SocketClientLience mMainLience;
    /** 这个socket是否需要重连 */
    private boolean isReConnect = true;
    /**
     * False by default, so no heartbeat thread starts unless setHeart(true) is called before a
     * connect.
     */
    private boolean mIsHeart;// 是否开启心跳
    /**
     * Copied into each new heartbeat thread in initSocket, so a change takes effect from the next
     * connect.
     */
    private String sHeartData = "ZC";

    private Context mContext;

    public void setHeart(boolean isBeat) {
        this.mIsHeart = isBeat;
    }


    /**
     * Read by stopThread and by the callback's exception handler; when false, thread failure
     * reports are ignored and stopThread only closes the connection and unregisters the network
     * receiver.
     */
    public void setReConnect(boolean isReConnect) {
        this.isReConnect = isReConnect;
    }

    /**
     * socket IP 端口号
     * 
     * @param ip
     * @param port
     */
    public SocketClientThread(String ip, int port) {
        mAddress = ip;
        mPort = port;
        mClientLience = new Clientlience() {

            @Override
            public void successMessage(String result) {
                if (mMainLience != null) {
                    mMainLience.successMessage(result);
                }
            }

        };
    }

    public void setsHeartData(String sHeartData) {
        this.sHeartData = sHeartData;
    }

    public void setClientLience(SocketClientLience lience) {
        this.mMainLience = lience;
    }

    @Override
    public void run() {
        // The constructor only stores settings; the first connect and any retries it triggers run
        // on this thread.
        initSocket();
    }

    /** socket是否正在启动 */
    private boolean isSocketStart;

    /** 网络恢复连接后是否需要重试 */

    private boolean mNetconnectTryAgain;

    /** Set when initSocket fails inside stopThread, so stopThread runs again in its loop. */
    private boolean mRetryInit;

    /**
     * 建立socket链接
     */
    private void initSocket() {
        try {
            Log.e("SocketClientThread", Thread.currentThread().getName()
                    + "线程");

            // Raised first and cleared only after a full start, so failure reports reaching the
            // callback are ignored while a connect is in progress.
            isSocketStart = true;
            // A new Socket is assigned before connecting, so a failure report that captured the
            // previous socket no longer matches mSocket.
            mSocket = SocketFactory.getDefault().createSocket();
            SocketAddress address = new InetSocketAddress(mAddress, mPort);
            // Waits up to 10 s; a timeout throws SocketTimeoutException, which is not a
            // ConnectException, so it goes to the last catch and through stopOrRetry, while a
            // refused connection retries only after a network-restored broadcast.
            mSocket.connect(address, 10000);
            // 启动接收
            mReceiveThread = new SocketReceiveThread(new DataInputStream(
                    mSocket.getInputStream()));
            mReceiveThread.setReceiveLience(mClientLience);
            mReceiveThread.start();
            // 启动发送
            DataOutputStream writer = new DataOutputStream(
                    mSocket.getOutputStream());
            mSendThread = new SocketSendThread(writer);
            mSendThread.setSocketI(mClientLience);
            mSendThread.start();
            // 启动心跳
            if (mIsHeart) {
                mHeartDataThread = new SocketHeartDataThread(writer, mSocket);
                mHeartDataThread.setSocketI(mClientLience);
                mHeartDataThread.setsHeartData(sHeartData);
                mHeartDataThread.start();
            }
            // Called after the send thread is running, so a message queued from init() is picked
            // up at once.
            if (mMainLience != null) {
                mMainLience.init();
            }

            isSocketStart = false;
            isClose = false;

        } catch (UnknownHostException e) {
            // An unresolvable host is only logged; no retry is scheduled.
            e.printStackTrace();
        } catch (ConnectException e) {
            e.printStackTrace();
            // 如果是因为网络变化导致的开启socket失败并且需要重试
            if (mNetconnectTryAgain) {
                stopOrRetry();
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopOrRetry();

        }

    }

    /**
     * Inside stopThread the calling thread already holds this lock, so instead of calling
     * stopThread again and recursing once per failed connect, it sets mRetryInit and lets the
     * do-while loop in stopThread repeat.
     */
    private void stopOrRetry() {
        if (Thread.holdsLock(this)) {
            mRetryInit = true;
        } else {
            stopThread();
        }
    }


    /**
     * 发送数据
     */
    public void sendMsg(String msg) {
        // Before the first successful connect mSendThread is null and the message is dropped;
        // otherwise it is queued for the send thread.
        if (mSendThread != null) {
            mSendThread.sendMsg(msg);
        }
    }


    /**
     * Runs on the caller's thread while holding this object's lock. With reconnect on, the caller
     * is held for the 3000 ms SocketUtil.toWait plus a connect of up to 10 s, again for each
     * failed connect made from inside this loop.
     */
    public synchronized void stopThread() {
        do {
            // Reset on each pass so only a failure in this pass's initSocket repeats the loop.
            mRetryInit = false;
            closeThread();
            // 是否需要重连
            if (isReConnect) {
                // A 3000 ms pause between tearing down and reconnecting, so repeated failures are
                // spaced out rather than dialled back to back.
                SocketUtil.toWait(this, 3000);
                initSocket();
                Log.w("SocketClientThread",
                        "stopThread: " + Thread.currentThread().getName());
            } else {
                // 不要重连 则取消监听广播
                if (mContext != null) {
                    try {
                        // unregisterReceiver throws for a receiver that is not registered, for
                        // example on a second stopThread with reconnect off, so the error is
                        // caught.
                        mContext.unregisterReceiver(mNetworkReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } while (mRetryInit);

    }

    /**
     * Order: receive stream closed, send thread woken so it closes itself, heartbeat stopped,
     * socket closed, unsent messages discarded, then listeners detached so threads ending later no
     * longer reach the callback; isClose tells the network receiver a reconnect is possible.
     */
    private void closeThread() {
        closeReceiveTask();
        wakeSendTask();
        closeHeartBeatTask();
        closeSocket();
        clearData();
        removeListener();
        isClose = true;
    }

    private void removeListener() {
        if (mHeartDataThread != null) {
            mHeartDataThread.removeListener();
        }
        if (mSendThread != null) {
            mSendThread.removeListener();
        }
        if (mReceiveThread != null) {
            mReceiveThread.removeListener();
        }
    }

    private void wakeSendTask() {
        if (mSendThread != null) {
            mSendThread.wakeSendTask();
        }
    }

    private void closeReceiveTask() {
        if (mReceiveThread != null) {
            mReceiveThread.close();
        }
    }

    private void closeHeartBeatTask() {
        if (mHeartDataThread != null) {
            mHeartDataThread.close();
        }
    }

    private void closeSocket() {
        if (mSocket != null) {
            // Only an open, connected socket is closed; one whose connect failed is just dropped,
            // and mSocket becomes null in every case.
            if (!mSocket.isClosed()) {
                if (mSocket.isConnected()) {
                    try {
                        mSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            mSocket = null;
        }
    }

    private void clearData() {
        if (mSendThread != null) {
            mSendThread.clearData();
        }
    }

    public abstract class Clientlience implements ReceiveIntface {

        @Override
        public void exception(Exception e) {
            // Captured first so a report about a socket that has since been replaced can be
            // recognised.
            Socket failedSocket = mSocket;
            if (!isSocketStart) {
                // Locks the callback object, which all worker threads share, so their reports run
                // one at a time; if receive and send both fail on socket A, the first runs
                // stopThread, which replaces mSocket with B, and the second finds A != B and
                // returns.
                synchronized (this) {
                    if (!isSocketStart && failedSocket == mSocket) {
                        LogUtils.e(TAG, "回调接受到异常");
                        if (isReConnect) {
                            stopThread();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the context so stopThread can later unregister; a registration failure is only
     * logged.
     */
    public void registerReceiver(Context mContext) {
        this.mContext = mContext;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            mContext.registerReceiver(mNetworkReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 判断socket是否已经关闭 */
    private boolean isClose;

    /**
     * Restores a closed connection when wifi or mobile data becomes usable and closes it when the
     * network is lost.
     */
    public class NetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLING);
            }

            /*
             * 监听网络连接，包括wifi和移动数据的打开和关闭,以及连接上可以使用的状态
             */
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
                    .getAction())) {
                /*
                 * 获取网络连接的信息
                 */
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    // 获取联网状态的NetWorkInfo对象
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    // 获取wifi连接的状态值
                    NetworkInfo.State state = networkInfo.getState();
                    // 判断是否连接上网络
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {

                    } else {

                    }
                }
            }

            /**
             * 这个广播的最大的用处就是当网络出现连接并可以使用或者断开时可以做相应的处理
             */
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                    .getAction())) {
                NetworkInfo info = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // A missing extra is ignored; a usable network of another type changes nothing,
                // while any state other than connected and available closes the connection.
                if (null != info) {
                    /*
                     * info.getState()和info.isAvailable()同时满足时才认为网络已连接并可用
                     */
                    if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                        // 判断网络连接类型，只有在3g和wifi里进行一些业务的处理
                        if (info.getType() == ConnectivityManager.TYPE_WIFI
                                || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            LogUtils.e(
                                    TAG,
                                    getConnectionType(info.getType()) + "连上");
                            // 需要重新连接 则重新打开socket
                            mNetconnectTryAgain = true;
                            //已经关闭则调用重新连接
                            if (isClose) {
                                // isClose is true only after closeThread and until a successful
                                // start, so a running connection is left alone.
                                LogUtils.e("网络变化重连");
                                // stopThread blocks for the pause plus the connect, so it runs on
                                // a new thread rather than the receiver's thread, which is the
                                // main thread for a receiver registered this way; with reconnect
                                // off it only unregisters.
                                Thread t = new Thread() {
                                    @Override
                                    public void run() {
                                        stopThread();
                                    }
                                };
                                t.start();
                            }
                        }
                    } else {// 关闭socket
                        mNetconnectTryAgain = false;
                        // Closes without reconnecting and sets isClose, so the next usable-network
                        // broadcast triggers the reconnect above; clearing the flag keeps a
                        // refused connect from retrying meanwhile.
                        closeThread();
                        LogUtils.e(TAG, getConnectionType(info.getType())
                                + "断开");
                    }
                }

            }
        }

        /***
         * 获取网络连接类型
         * 
         * @param type
         * @return
         */
        private String getConnectionType(int type) {
            // Any other type gives an empty string, which only affects the log text.
            String connType = "";
            if (type == ConnectivityManager.TYPE_MOBILE) {
                connType = "3G网络数据";
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                connType = "WIFI网络";
            }
            return connType;
        }
    }

    /**
     * A single instance, so the object registered in registerReceiver is the one stopThread
     * unregisters.
     */
    private NetworkConnectChangedReceiver mNetworkReceiver = new NetworkConnectChangedReceiver();
    private static final String TAG = "SocketClientThread";
}
