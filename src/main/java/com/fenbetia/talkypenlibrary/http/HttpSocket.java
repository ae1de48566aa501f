/*
 * Runs a background thread that keeps one TCP connection open to a configurable host and port, and
 * reconnects after any exception. After each connect, send writes an encrypted validate frame and
 * then an encrypted C01 frame. run then reads frames, decrypts each frame's "msg" field with
 * AESOperator, acknowledges C22, C22bd and C22emoji commands, and posts the decrypted text to the
 * Handler as what 1. Status messages with what 2, 3 and 5 are also posted to the Handler during
 * connect, send and failure. Call setAddressAndPort before start. registerReceiver must come
 * before interrupt_thread, because interrupt_thread unregisters the same receiver.
 */
package com.fenbetia.talkypenlibrary.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;

import com.fenbetia.talkypenlibrary.aes.AESOperator;
import com.fenbetia.talkypenlibrary.constants.Constant;
import com.fenbetia.talkypenlibrary.util.LogUtils;
import com.fenbetia.talkypenlibrary.util.SpUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: TCP控制socket的连接
 */
public class HttpSocket extends Thread {
    private static final String TAG = "socket状态";
    /** 第一次发送命令给服务器 */
    private boolean sendF = true;
    /**
     * interrupt_thread clears this flag from another thread. It is volatile so the loop in run
     * sees the change.
     */
    private volatile boolean DRefresh = true;
    /**
     * A null value means there is no connection. run connects when this is null, and the catch
     * block sets it back to null after closing.
     */
    private Socket socketTCP = null;
    int length;
    byte packetbuf[];
    /**
     * Default host. setAddressAndPort replaces it and PUB_PORT, and run reads both only when it
     * opens a new socket.
     */
    private String VIDEO_IP_ADDRESS = "testserver.example"; // 远程服务器地址
    private int PUB_PORT = 6336;
    private Context context;
    /**
     * Counts -1 reads. It is reset only when it passes 5, not on a good read or a reconnect, so it
     * can carry over from earlier connections.
     */
    private volatile int count;
    private Handler handler;
    /**
     * The network receiver sets this true on a Wi-Fi or mobile connect and false on loss.
     * interrupt_thread also sets it true.
     */
    private boolean mNetconnectTryAgain = true;
    String data;//收到的的消息体
    String msgid;
    /**
     * Keeps the frame text as received, before the CRLF removal, so C22 can echo it back
     * unchanged.
     */
    String temp_data;

    /**
     * The constructor allocates a 4096-byte buffer, but run replaces it with a fresh 4097-byte
     * array on every pass.
     */
    public HttpSocket(Context context, Handler handler) {
        packetbuf = new byte[4096];
        length = packetbuf.length;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Always 0, so every read writes from the start of the buffer.
     */
    int offset_s = 0;

    int tmplen = 0;

    /**
     * Takes effect only on the next connect, since the address is read only when socketTCP is
     * null.
     */
    public void setAddressAndPort(String address, int port) {
        VIDEO_IP_ADDRESS = address;
        PUB_PORT = port;
    }

    /**
     * Builds a validate frame (id 10000 plus the stored user id) and a C01 frame (empty mac plus
     * the user id). Both are encrypted through OkHttpUtils2.AES and written on one stream. If no
     * user id is stored, put with a null value removes "rollcode", so the frames are sent without
     * it.
     */
    public void send(int state) throws IOException {
        //发送校验验证
        String userId = SpUtils.getString(context, Constant.EXTRA_USER_ID, null);
        JSONObject json = new JSONObject();
        JSONObject json1 = new JSONObject();


        try {
            json.put("id", "10000");
            json.put("cmd", "validate");
            json.put("rollcode", userId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }



        try {
            json1.put("cmd", "C01");
            json1.put("mac", "");
            json1.put("rollcode", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no socket, nothing is written and no error is raised.
        if (socketTCP != null) {
            String aesValidate = OkHttpUtils2.AES(json).toString();

            DataOutputStream output = new DataOutputStream(socketTCP.getOutputStream());
            output.write(aesValidate.getBytes());//第一次校验发送给服务器

            try {
                // The validate frame and the C01 frame go out 2 s apart. send runs on the reading
                // thread, so reading waits for this pause too.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            String aes = OkHttpUtils2.AES(json1).toString();
            output.write(aes.getBytes());
        }
    }

    public void run() {
        // 从InputStream当中读取服务器所发送的数据
        DataInputStream input = null;
        InputStream inputStream = null;
        StringBuilder sb = new StringBuilder();
        while (DRefresh) {
            try {
                if (socketTCP == null) {
                    LogUtils.e(TAG, "开始连接");
                    // What 2 is posted 300 ms ahead. The Socket constructor then blocks until it
                    // connects or throws, and a throw lands in the catch block, which starts a
                    // retry.
                    sendMessage(2, 300);
                    socketTCP = new Socket(InetAddress.getByName(VIDEO_IP_ADDRESS), PUB_PORT);

                    inputStream = socketTCP.getInputStream();
                    input = new DataInputStream(inputStream);

                    LogUtils.e(TAG, "连接成功");
                }
                // sendF is true at start and again after each failure, so the handshake runs once
                // per new connection.
                if (sendF) {
                    sendMessage(3, 1300);
                    LogUtils.e(TAG, "发送数据给服务器");
                    send(1);

                    sendF = false;
                }
                sb.replace(0, sb.length(), "");
                // A new array is all zero bytes, one more than a read can fill. The NUL search
                // below needs that to find where the text ends.
                packetbuf = new byte[4096 + 1];
                LogUtils.e(TAG, "马上进入联网控制条件");
                // Keeps reading while a read returns 10 bytes or fewer. A -1 (end of stream)
                // sleeps 5 s, while 0 to 10 bytes sleeps 500 ms and is overwritten by the next
                // read. Starting from count 0, a closed stream gives counts 1 to 5 with a sleep
                // each, about 25 s. On count 6, it throws to force a reconnect.
                while ((tmplen = input.read(packetbuf, offset_s, 4096)) <= 10 && DRefresh) {

                    if (tmplen == -1) {
                        count++;
                        LogUtils.e(TAG, socketTCP.isConnected() + "===" + tmplen + "--发送远程自带心跳-连接状态-");
                        if (count > 5) {
                            LogUtils.e("主动断开");
                            count = 0;
                            throw new Exception("主动断开重连");// 会被捕获，当断开连接的时候，会被终结掉
                        }
                        SystemClock.sleep(5000);
                    } else {
                        SystemClock.sleep(500);
                    }
                }
                // A value under 10 is reached only when DRefresh was cleared during the read loop.
                // The outer loop then ends.
                if (tmplen < 10) {

                    Thread.sleep(50);
                }

                else {
                    // Bad JSON, or a frame split across reads, ends in the catch below and a
                    // reconnect.
                    data = new String(packetbuf);
                    // A read fills at most 4096 of the 4097 bytes, so the last byte stays zero and
                    // indexOf finds an end. For example, 120 bytes read gives text up to index
                    // 120. A zero byte inside the data cuts the text there.
                    data = data.substring(0, data.indexOf("\0"));
                    temp_data = data;
                    sb.append(data);
                    // The frame must hold exactly one JSON object with a "msg" field. A missing
                    // field makes getString throw into the outer catch, which reconnects.
                    data = data.replaceAll("\r\n", "");
                    LogUtils.e("zcw", "替换后的数据" + data);
                    JSONObject jsonObject = new JSONObject(data);
                    String jsonString = jsonObject.getString("msg");

                    //解密json字符串-----
                    String decrypted = AESOperator.getInstance().decrypt(jsonString);
                    LogUtils.e(TAG, "解密之后的数据" + decrypted);
                    // Only a failure to parse the decrypted text lands in this inner catch. The
                    // handler still receives the decrypted text afterwards.
                    try {
                        JSONObject json2 = new JSONObject(decrypted);
                        String cmd = json2.getString("cmd");

                        // The raw frame is echoed on its own thread, so run goes on reading
                        // without waiting for the write. Only frames longer than 5 characters are
                        // echoed.
                        if ("C22".equals(cmd)) {//如果cmd==C22表示需要回复
                            if (socketTCP != null && temp_data.length() > 5) {
                                // The text is copied into a final local, because temp_data is
                                // overwritten by the next frame before the thread may run.
                                final String reply = temp_data;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            DataOutputStream output = new DataOutputStream(socketTCP.getOutputStream());
                                            output.write(reply.getBytes());
                                            LogUtils.e(TAG, "run: 回复的数据=" + reply);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        } else if ("C22bd".equals(cmd) || "C22emoji".equals(cmd)) {
                            msgid = json2.getString("msgid");
                            final String ackId = msgid;
                            new Thread(){
                                public void run() {
                                    try {
                                        String userId = SpUtils.getString(context, Constant.EXTRA_USER_ID, null);
                                        JSONObject json3 = new JSONObject();
                                        try {
                                            json3.put("cmd", "C22bd");
                                            json3.put("msgid", ackId);
                                        } catch (JSONException e2) {
                                            e2.printStackTrace();
                                        }
                                        if (socketTCP != null) {
                                            String aesValidate = OkHttpUtils2.AES(json3).toString();
                                            DataOutputStream output = new DataOutputStream(socketTCP.getOutputStream());
                                            output.write(aesValidate.getBytes());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                };
                            }.start();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // 解密后的数据交给handler处理
                    Message mn = new Message();
                    mn.what = 1;
                    mn.obj = decrypted;
                    handler.sendMessage(mn);
                }
            } catch (Exception e) {
                // Posts what 5, waits 1 s and re-arms the handshake. It then closes the streams
                // and the socket and nulls socketTCP, so the next pass reconnects. If the connect
                // itself failed, socketTCP is still null and nothing is closed.
                sendMessage(5, 500);
                LogUtils.e(TAG, "连接失败");
                SystemClock.sleep(1000);
                Log.d("zcw", "SocketTimeoutException ...");
                e.printStackTrace();
                LogUtils.e("zcw", "连接超时" + DRefresh);

                sendF = true;

                try {
                    if (socketTCP != null) {
                        Log.d("zcw", "input.close");
                        input.close();
                        inputStream.close();
                        socketTCP.close();
                        socketTCP = null;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }


        }
        // Reached only after DRefresh is cleared. It releases the socket the same way the catch
        // block does.
        try {
            if (socketTCP != null) {
                Log.d("zcw", "input.close");
                input.close();
                inputStream.close();
                socketTCP.close();
            socketTCP = null;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Posts an empty message with only what set, after the given delay in milliseconds.
     */
    private void sendMessage(int what, long delayed) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessageDelayed(msg, delayed);
    }

    /**
     * interrupt does not wake a blocking socket read or SystemClock.sleep, so the loop stops only
     * after the current call returns and DRefresh is checked.
     */
    public void interrupt_thread() {
        DRefresh = false;
        mNetconnectTryAgain = true;
		context.unregisterReceiver(mNetworkReceiver);
        interrupt();
    }

    /** 注册网络广播交互接收器 */
    public void registerReceiver() {
        // Listens for general connectivity changes and for Wi-Fi state and network changes.
        // mNetworkReceiver receives all three.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(mNetworkReceiver, intentFilter);
    }

    /**
     * Logs Wi-Fi and connectivity changes and updates mNetconnectTryAgain. It does not touch the
     * socket.
     */
    public class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                LogUtils.e(TAG, "wifiState:" + wifiState);
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    LogUtils.e(TAG, "WifiManager isConnected:" + isConnected);
                }
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    // A network counts as up only when it is both CONNECTED and available. Any
                    // other state, on any network type, sets the flag false.
                    if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            LogUtils.e(TAG, getConnectionType(networkInfo.getType()) + "连上");
                            mNetconnectTryAgain = true;

                        }
                    } else {
                        mNetconnectTryAgain = false;
                        LogUtils.e(TAG, getConnectionType(networkInfo.getType()) + "断开");
                    }
                }
            }
        }

        /**
         * Returns an empty string for types other than mobile and Wi-Fi.
         */
        private String getConnectionType(int type) {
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
     * One instance per HttpSocket. The same object has to be passed to register and unregister.
     */
    public NetworkConnectChangedReceiver mNetworkReceiver = new NetworkConnectChangedReceiver();
}
