/*
 * Lets the user drive a programmable toy over a LAN socket by binding RemoteControlService, asking
 * it to connect, and reacting to the result codes it posts to msgHandler. Once code 4 supplies a
 * socket id, a Timer sends a heartbeat frame every four seconds. Touches on the direction,
 * execute, pause and start buttons send two-byte commands wrapped in a 36-byte frame; most are
 * gated on the start button's tag being "1". socketId is the shared state: sendData writes only
 * while it is at least 0, and setting it to -1 also stops the heartbeat. Leaving through the back
 * button, a double back press or onDestroy sends 0x7f 0x7f before the socket and service are torn
 * down.
 */
package com.fenbetia.common.ui.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.talkypenlibrary.util.LogUtils;
import com.http.download.RemoteControlService;
import com.socket.client.SocketClient;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 可编程交互玩具
 */
public class ProgrammingActivity extends BaseActivity implements
        View.OnTouchListener {


    /**
     * Set only in onServiceConnected and null until binding completes, which is why onDestroy
     * returns early when it is still null.
     */
    private         RemoteControlService service             = null;
    private boolean                      isBind              = false;
    /**
     * -1 means no connection. Handler case 4 sets it from msg.obj; the close case and
     * sedDataCont's give-up path put it back to -1.
     */
    private         int                  socketId            = -1;
    /**
     * Running total of whole seconds added by getDate; its low bits are ORed into each buffered
     * byte.
     */
    private         int                  number              = 0;
    private long               mTimeDown      = 0;
    private long               mTimeUp        = 0;
    private long               mtime          = 0;
    private int                mC             = 0;
    /**
     * Filled one byte at a time by getDate at index i_data and replaced by clearData. The send
     * methods build their own local arrays of the same name and do not touch this field.
     */
    private byte[]             sendData       = new byte[32];
    private boolean            isBindService  = false;
    private ImageView          btn_ks         = null;
    private ImageView          btn_go_stop    = null;

    private ImageView          h_btn_shang    = null;
    /*下*/
    private ImageView          h_btn_xia      = null;
    /*左*/
    private ImageView          btn_zou        = null;
    /*右*/
    private ImageView          btn_you        = null;
    /*执行*/
    private ImageView          btn_zx         = null;
    /*帮助*/
    private ImageView          h_yw_sm        = null;
    /*返回*/
    private LinearLayout       btn_back       = null;
    /*说明*/
    private RelativeLayout     h_shuoming_bg_relative = null;

    private    RelativeLayout   relativeLayout_bg       = null;

    private    Timer mTimer       = null;
    private TimerTask  mTimerTask                       = null;

    /**
     * Timer.schedule reads both as milliseconds; period is the spacing between heartbeat frames.
     */
    private static int delay                            = 4000;
    private static int period                           = 4000;
    /**
     * Created in onCreate and given its text once the service connects; each result case of
     * msgHandler dismisses it and clears the field.
     */
    private    Object              mDialog                                   = null;
    /**
     * Built with the no-argument constructor, so it runs handleMessage on the thread that creates
     * the activity. The service gets this handler through StartLAN and reports the connection
     * outcome as msg.what codes.
     */
    private Handler msgHandler             = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 4 :
                    //局域网连接成功
                    socketId = (Integer)msg.obj;
                    startTimer();
                    DialogUtil.DismissLoadingDialog(mDialog);
                    mDialog = null;
                    MessageUtil.showMessage(ProgrammingActivity.this,
                            getString(R.string.h_jyw_yes));
                    LogUtils.e("wzg","局域网成功=" + socketId);
                    break;
                case 8 :
                    //局域网连接失败
                    DialogUtil.DismissLoadingDialog(mDialog);
                    mDialog = null;
                    // No socket exists on this path, so the service's connect thread is cleared
                    // and the service stopped instead of a socket being closed.
                    service.clearSocketConnectThread();
                    service.stopSelf();
                    MessageUtil.showMessage(ProgrammingActivity.this,
                            getString(R.string.h_jyw_no));
                    break;
                // 32768 is 0x8000, the code sedDataCont posts after its writes keep failing.
                case 32768 : //连接服务器超时
                    DialogUtil.DismissLoadingDialog(mDialog);
                    mDialog = null;
                    MessageUtil.showMessage(ProgrammingActivity.this,
                            getString(R.string.h_jyw_con_time));
                    service.close_fun(msgHandler, socketId);

                    break;
                case 65536: //关闭连接
                    DialogUtil.DismissLoadingDialog(mDialog);
                    mDialog = null;
                    service.close_fun(msgHandler, socketId);
                    // -1 also makes sendData skip writes and makes the next heartbeat tick call
                    // stopTimer.
                    socketId = -1;//为了跳出循环
                    service.stopSelf();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programming);
        // Created before binding starts; it is shown only once onServiceConnected runs.
        mDialog = DialogUtil.CreateLoadingDialog(ProgrammingActivity.this);
        relativeLayout_bg = (RelativeLayout) findViewById(R.id.p_relativeLayout_bg);
        h_shuoming_bg_relative = (RelativeLayout) findViewById(R.id.p_h_shuoming_bg_relative);

        btn_back = (LinearLayout) findViewById(R.id.p_h_btn_back);
        h_yw_sm = (ImageView) findViewById(R.id.p_h_yw_sm);

        btn_zou = (ImageView) findViewById(R.id.p_h_btn_zuo);
        btn_you = (ImageView) findViewById(R.id.p_h_btn_you);
        h_btn_shang = (ImageView) findViewById(R.id.p_h_btn_shang);
        h_btn_xia = (ImageView) findViewById(R.id.p_h_btn_xia);
        btn_go_stop = (ImageView) findViewById(R.id.p_h_go_stop);
        btn_ks = (ImageView) findViewById(R.id.p_h_btn_kaishi);
        btn_zx = (ImageView) findViewById(R.id.p_h_btn_zhixing);

        // One listener serves the overlay, the help icon and every control button, dispatching on
        // view id in onTouch.
        h_shuoming_bg_relative.setOnTouchListener(this);
        btn_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on the first touch event and returns true. The 0x7f 0x7f frame goes out
                // while socketId is still set, and onDestroy sends the same frame again.
                sendData((byte) 0x7f, (byte) 0x7f);
                finish(); //调用finish 回调onDestroy
                return true;
            }
        });
        h_yw_sm.setOnTouchListener(this);


        btn_zou.setOnTouchListener(this);
        btn_you.setOnTouchListener(this);
        h_btn_shang.setOnTouchListener(this);
        h_btn_xia.setOnTouchListener(this);
        btn_go_stop.setOnTouchListener(this);
        btn_ks.setOnTouchListener(this);
        btn_zx.setOnTouchListener(this);

        Intent intent2 = new Intent(ProgrammingActivity.this,
                RemoteControlService.class);
        intent2.putExtra("from", "ActivityA");
        Log.i("Kathy", "----------------------------------------------------------------------");
        Log.i("Kathy", "ActivityA 执行 bindService");
        // The return value is kept so onDestroy unbinds only when binding was started. The service
        // itself arrives later in conn.onServiceConnected.
        isBindService = bindService(intent2, conn, Context.BIND_AUTO_CREATE);
    }




    /**
     * Each tick sends the 0x40 0x40 heartbeat only while socketId >= 0. A tick that sees a
     * negative id cancels the timer. Only the connected message calls startTimer, so the first
     * tick comes 4000 ms after the connection is up.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {

                        if(socketId >= 0) {

                            sendData((byte)0x40, (byte)0x40);
                        }else{
                            stopTimer();
                        }

                }
            };
        }

        // A periodic Timer runs the task on its own background thread, so the heartbeat's sendData
        // and stopTimer calls happen off the UI thread.
        if(mTimer != null && mTimerTask != null )
            mTimer.schedule(mTimerTask, delay, period);

    }

    /**
     * Cancels and nulls both objects. A cancelled Timer or TimerTask cannot be scheduled again, so
     * a later startTimer must build new ones. It is called from onDestroy and from the task itself
     * once socketId is negative.
     */
    private void stopTimer(){
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private ServiceConnection conn = new ServiceConnection() {

        /** 获取服务对象时的操作 */
        public void onServiceConnected(ComponentName name, IBinder service) {
            isBind = true;
            RemoteControlService.MyBinder binder = (RemoteControlService.MyBinder) service;
            // 从binder中取得服务实例
            ProgrammingActivity.this.service = binder.getService();
            Log.i("Kathy", "ActivityA - onServiceConnected");
            //运行服务中的方法
            int random = ProgrammingActivity.this.service.getRandomNumber();
            // On a first connect socketId is still -1 here. The outcome comes back through
            // msgHandler: case 4 brings the new id and case 8 reports failure. The loading dialog
            // stays up until one of them arrives.
            ProgrammingActivity.this.service.StartLAN(msgHandler,socketId);
            DialogUtil.ShowLoadingDialog_text(mDialog,
                    getString(R.string.h_c_z));
            Log.i("Kathy", "ActivityA - getRandomNumber = " + random);
        }

        /** 无法获取到服务对象时的操作 */
        public void onServiceDisconnected(ComponentName name) {
            isBind = false;

            Log.i("Kathy", "ActivityA - onServiceDisconnected");
        }


    };

    /**
     * Time of the last first-stage back press in exit(). It starts at 0, so the first press always
     * takes the hiding branch.
     */
    private long exitTime = 0;
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only while the instructions overlay is visible. Returning false
        // skips super.onKeyDown, so that press does not finish the activity.
        if (h_shuoming_bg_relative.getVisibility()  == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exit();
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // A press more than 1000 ms after the last recorded one hides the overlay and shows the
        // main layout. Since the overlay is then gone, a quick second back press goes to
        // super.onKeyDown instead. This else branch runs only if the overlay becomes visible again
        // within a second.
        if ((System.currentTimeMillis() - exitTime) > 1000) {
                h_shuoming_bg_relative.setVisibility(View.GONE);
                relativeLayout_bg.setVisibility(View.VISIBLE);
            exitTime = System.currentTimeMillis();
        } else {
            sendData((byte) 0x7f, (byte) 0x7f);
            onBackPressed();
        }
    }
    private  boolean DownUP          = false;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every event keeps this view receiving the whole gesture, so ACTION_UP
        // reaches the view that got ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.p_h_go_stop:
                        //停止
                        if(btn_ks.getTag().equals("1")){
                            if(btn_go_stop.getTag().equals("0")){
                                sendData((byte)0x02, (byte)0x01);
                                btn_go_stop.setBackgroundResource(R.drawable.h_zanting);
                            }else{
                                sendData((byte)0x02, (byte)0x02);
                                btn_go_stop.setBackgroundResource(R.drawable.h_kaishi);
                            }

                        }
                        break;
                    case R.id.p_h_btn_shang:
                        //上
                        if(btn_ks.getTag().equals("1")){
                            // Each press sends its command once, with no repeat while the button
                            // is held. The pressed image is set here and the plain one restored on
                            // ACTION_UP.
                            sendData((byte)0x04, (byte)0x04);
                            h_btn_shang.setBackgroundResource(R.drawable.h_shangs );
                        }
                        break;
                    case R.id.p_h_btn_xia:
                        //下
                        if(btn_ks.getTag().equals("1")){
                            sendData((byte)0x05, (byte)0x05);
                            h_btn_xia.setBackgroundResource(R.drawable.h_xias );
                        }
                        break;
                    case R.id.p_h_btn_zuo:
                        //左
                        if(btn_ks.getTag().equals("1")){
                            sendData((byte)0x06, (byte)0x06);
                            btn_zou.setBackgroundResource(R.drawable.h_zuos );
                        }
                        break;
                    case R.id.p_h_btn_you:
                        //右
                        if(btn_ks.getTag().equals("1")){
                            sendData((byte)0x07, (byte)0x07);
                            btn_you.setBackgroundResource(R.drawable.h_yous );
                        }
                        break;
                    case R.id.p_h_btn_zhixing:
                        //执行
                        if(btn_ks.getTag().equals("1")){
                            sendData((byte)0x08, (byte)0x08);
                            btn_zx.setBackgroundResource(R.drawable.h_zhixings);
                        }
                        break;
                    case R.id.p_h_btn_kaishi:
                        //开始
                        if(btn_ks.getTag().equals("0")){
                            btn_ks.setTag("1");
                            btn_ks.setBackgroundResource(R.drawable.h_chongxingbiancheng_icon );
                        }else{
                            btn_ks.setBackgroundResource(R.drawable.h_chongxingbiancheng_icons );
                        }
                        sendData((byte)0x03, (byte)0x03);
                        break;

                        }
                break;
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    case R.id.p_h_shuoming_bg_relative:
                        h_shuoming_bg_relative.setVisibility(View.GONE);
                        relativeLayout_bg.setVisibility(View.VISIBLE);
                        break;
                    case R.id.p_h_yw_sm:
                        relativeLayout_bg.setVisibility(View.GONE);
                        h_shuoming_bg_relative.setVisibility(View.VISIBLE);
                        break;
                    case R.id.p_h_go_stop:
                        //停止
                        if(btn_ks.getTag().equals("1")){
                            if(btn_go_stop.getTag().equals("0")){
                                // The tag is flipped on release so that the down branch above
                                // still reads the state from before this press.
                                btn_go_stop.setTag("1");
                            }else{
                                btn_go_stop.setTag("0");
                            }
                        }
                        break;
                    case R.id.p_h_btn_shang:
                        //上
                        if(btn_ks.getTag().equals("1")){
                            h_btn_shang.setBackgroundResource(R.drawable.h_shang);
                        }
                        break;
                    case R.id.p_h_btn_xia:
                        //下
                        if(btn_ks.getTag().equals("1")){
                            h_btn_xia.setBackgroundResource(R.drawable.h_xia);
                        }
                        break;
                    case R.id.p_h_btn_zuo:
                        //左
                        if(btn_ks.getTag().equals("1")){
                            btn_zou.setBackgroundResource(R.drawable.h_zuo);
                        }
                        break;
                    case R.id.p_h_btn_you:
                        //右
                        if(btn_ks.getTag().equals("1")){
                            btn_you.setBackgroundResource(R.drawable.h_you);
                        }
                        break;
                    case R.id.p_h_btn_zhixing:
                        //执行
                        btn_zx.setBackgroundResource(R.drawable.h_zhixing);
                        break;
                    case R.id.p_h_btn_kaishi:
                        //开始
                        btn_ks.setBackgroundResource(R.drawable.h_chongxingbiancheng_icon );
                        break;
                }
                // This sits after the switch, so it is sent for every ACTION_UP this listener
                // gets. That includes taps on the help icon and the overlay, and releases whose
                // down sent nothing.
                sendData((byte) 0x31, (byte) 0x31);
                break;
        }
        return true;
    }




    /**
     * Swaps in a fresh zero-filled 32-byte buffer and resets i_data so getDate fills it from index
     * 0.
     */
    private void clearData(){

        sendData    = null;
        sendData    = new byte[32];
        i_data      = 0;

    }


    int i_data      = 0;
    /**
     * Adds the whole seconds between mTimeDown and now to number. For a non-negative number it
     * then ORs number's low eight bits, via its binary string and bit2byte, into b and stores the
     * result at i_data. Example: number 5 gives "101" and bit2byte gives 5, so b 0x04 is stored as
     * 0x05. The buffer has 32 slots.
     */
    private void getDate(byte b){
        mTimeUp = System.currentTimeMillis();
        mtime   = mTimeUp - mTimeDown;
        mC      = (int)(mtime / 1000);
        number  += mC;
        String temp = Integer.toBinaryString(number);

        sendData[i_data] = (byte)(b | bit2byte(temp));
        i_data++;

    }

    boolean mTrue = false;



    //byte转二进制字符串   8  bit
    private String byte2bits(byte b){
        // ORing with 256 sets bit 8, so toBinaryString returns at least nine digits and the last
        // eight keep their leading zeros. For b = 5 that is 261, "100000101", then "00000101". A
        // negative b sign-extends to 32 digits whose last eight are still the byte's bits.
        int value = 0;
        String bit;
        value = b | 256;    //256的二进制为100...
        bit = Integer.toBinaryString(value);    //将二进制的字符串截取最后8位。
        bit = bit.substring(bit.length() - 8, bit.length());

        return bit;
    }



    //二进制字符串转byte
    private byte bit2byte(String bString){
        // Reads the string from its last character upward as bits 0, 1, 2 and adds digit × 2^i.
        // The compound += narrows each sum to a byte, so only the low eight bits remain. "101"
        // gives 1 + 0 + 4 = 5; a non-digit character makes Byte.parseByte throw
        // NumberFormatException.
        byte result = 0;
        int i =0;
        for(int j = bString.length() - 1; j >= 0; j--,i++){
            result +=(Byte.parseByte(bString.charAt(j) + "")*Math.pow(2, i));
        }
        return result;
    }




    /**
     * Writes only when socketId is above 0. Frame: 0x55 0xaa 0x03, then the payload from index 3,
     * then at index 35 the byte 0x03 plus the payload sum. Index 35 exists only when Data holds at
     * least 32 bytes; with exactly 32, as in the sendData buffer, the payload fills indexes 3 to
     * 34.
     */
    private void sendData2(byte[] Data){
        if(socketId > 0) {
            byte[] sendData = new byte[04 + Data.length];
            sendData[00] = (byte)0x55;
            sendData[01] = (byte)0xaa;
            sendData[02] = (byte)0x03;
            int length   = 0;

            for(int i = 0;i < Data.length;i++){
                length      += Data[i];
                sendData[i + 3] = Data[i];
            }

            sendData[35] = (byte) (sendData[2] + length);

            sedDataCont(sendData);
        }
    }

    /**
     * Builds the same 36-byte frame as sendData with cmd in both command slots: cmd 0x03 gives
     * checksum 0x06. It is written through sedDataCont's retry loop.
     */
    private void sendDataCMD(byte cmd){

        if(socketId > 0) {
            byte[] sendData = new byte[36];
            sendData[00] = (byte) 0x55;
            sendData[01] = (byte) 0xaa;
            sendData[02] = cmd;
            sendData[03] = cmd;
            sendData[35] = (byte) (sendData[2] + sendData[3]);
            sedDataCont(sendData);
        }
    }


    /**
     * A write that returns -1 is retried after a one-second sleep. If the first three writes all
     * fail, the fourth attempt is followed by closing the socket, setting socketId to -1 and
     * posting 0x8000, the handler's timeout case. An exception also posts 0x8000, then the outer
     * loop writes again with the attempt count carried over.
     */
    private void sedDataCont(byte[] sendData){
        Message message = new Message();
        int i = 0;
        int j;
        while (true) {
            try {
                while(true){
                    j = SocketClient.nativeSocketWrite(socketId,sendData, sendData.length);
                    i        ++;

                    if(i > 3){

                        SocketClient.nativeCloseSocket(socketId);
                        socketId = -1;
                        message.what      = 0x8000; //连接服务器超时
                        msgHandler.sendMessage(message);
                        return;

                    }

                    if(j == -1 ) {
                        Thread.sleep(1 * 1000);
                    }else
                    {
                        return;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what      = 0x8000; //连接服务器超时
                msgHandler.sendMessage(message);
            }
        }

    }


    /**
     * Frame layout: 0x55 0xaa header, the two command bytes at indexes 2 and 3, zeros up to index
     * 34, and at index 35 their sum cut to a byte. 0x04 and 0x04 give 0x08; 0x7f and 0x7f give
     * 0xfe. It writes once and does not check the returned count. It is called from both the UI
     * thread and the heartbeat thread.
     */
    private void sendData(byte cmd, byte cmd2) {
        if (socketId >= 0) {
            byte[] sendData = new byte[36];
            sendData[00] = (byte) 0x55;
            sendData[01] = (byte) 0xaa;
            sendData[02] = cmd;
            sendData[03] = cmd2;
            sendData[35] = (byte) (sendData[2] + sendData[3]);
            SocketClient.nativeSocketWrite(socketId, sendData, sendData.length);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DialogUtil.DismissLoadingDialog(mDialog);
        mDialog = null;
        // The timer is stopped first so no heartbeat write is in flight when the final 0x7f frame
        // goes out. That frame is sent before the socket is closed below.
        stopTimer();
        sendData((byte) 0x7f, (byte) 0x7f);
        if (isBindService) {
            // Unbinding does not run onServiceDisconnected, so service keeps its reference for the
            // teardown calls below.
            unbindService(conn);
        }
        // 服务尚未连接时没有可关闭的对象
        if (service == null) {
            return;
        }
        //关闭服务
        service.closeConnectServer();

        //关闭socket
        if (socketId >= 0) {
            // -1 means no connection was reported, or the close or give-up path already ran.
            service.closeSocket(socketId);
        }

        // These calls need the service reference, so they come after the null check. Clearing the
        // flag records that the stop has been done.
        if (isBindService) {
            isBindService = false;
            service.clearSocketConnectThread();
            service.stopSelf();
        }
    }
}
