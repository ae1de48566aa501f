package com.http.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.socket.client.SocketClient;

import java.util.Random;

/**
 * Bound service that opens the LAN socket to the toy at WIFI_YAN_IP for the control screens. The
 * connect thread reports to the screen's Handler: 4 with the Integer socket id when connected,
 * 8 when it failed.
 */
public class RemoteControlService extends Service {

    /**
     * The toy's LAN address, set from the server's Wi-Fi info before the control screen opens.
     */
    public static String WIFI_YAN_IP;

    private final MyBinder mBinder = new MyBinder();
    private final Random mRandom = new Random();
    private SocketClient.SocketConnectThread mSocketConnectThread = null;

    public class MyBinder extends Binder {
        public RemoteControlService getService() {
            return RemoteControlService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public int getRandomNumber() {
        return mRandom.nextInt(100);
    }

    /**
     * Connects unless a socket is already open (socketId >= 0) or a connect is under way.
     */
    public void StartLAN(Handler handler, int socketId) {
        if (socketId >= 0) {
            return;
        }
        if (mSocketConnectThread == null) {
            mSocketConnectThread = new SocketClient.SocketConnectThread(getApplicationContext(), handler, WIFI_YAN_IP);
            mSocketConnectThread.start();
        }
    }

    public void clearSocketConnectThread() {
        if (mSocketConnectThread == null) {
            return;
        }
        mSocketConnectThread.setInterrupt(true);
        mSocketConnectThread = null;
    }

    /**
     * Stops connecting and closes the socket.
     */
    public void close_fun(Handler handler, int socketId) {
        clearSocketConnectThread();
        closeSocket(socketId);
    }

    /**
     * Stops any connect still under way.
     */
    public void closeConnectServer() {
        clearSocketConnectThread();
    }

    public void closeSocket(int socketId) {
        if (socketId < 0) {
            return;
        }
        SocketClient.nativeCloseSocket(socketId);
    }
}
