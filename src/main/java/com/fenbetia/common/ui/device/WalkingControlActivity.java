/*
 * Drives a remote-controlled device over the local network through RemoteControlService, sending
 * fixed 36-byte command frames on a native socket. onCreate binds the service; the connection
 * callback starts the LAN connection, and the service reports back through msgHandler. On success,
 * msgHandler stores socket_id and starts a keep-alive timer. The shared socket_id gates every
 * write: until it is zero or above, sendData and the timer task send nothing. Touch handling sends
 * a command on press and a release frame on lift, and onDestroy stops the timer, sends a stop
 * frame, then tears down the binding and the service.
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
 * The onClick override and btn_back.setOnClickListener(this) both rely on BaseActivity being a
 * View.OnClickListener, while press and release on the control buttons come through onTouch.
 */
public class WalkingControlActivity extends BaseActivity implements View.OnTouchListener {
    private LinearLayout btn_back;
    private ImageView btn_zou, btn_you, h_btn_shang, h_btn_xia, btn_go_stop, btn_tw, btn_my, h_yw_sm;
    private RelativeLayout h_shuoming_bg_relative, relativeLayout_bg;

  /**
   * Obtained from the binder in onServiceConnected and null before that, which is why onDestroy
   * returns early when it is still null.
   */
  private RemoteControlService service = null;
  private boolean isBind = false;

  /**
   * -1 means no open socket; sendData, the timer task and onDestroy all test for zero or above
   * before using it.
   */
  private int socket_id = -1;
    /**
     * Holds the result of bindService and decides whether onDestroy unbinds and stops the service.
     */
    private boolean isBindService = false;

    /**
     * The keep-alive frame is first sent 4000 ms after the connection succeeds, then every 4000
     * ms.
     */
    private static int delay = 4000;  //milliseconds
    private static int period = 4000; //milliseconds
    /**
     * Both are created lazily in startTimer, and stopTimer sets them back to null, because a
     * cancelled java.util.Timer cannot schedule again and needs a fresh instance.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Loading dialog created in onCreate and shown while connecting; every outcome in msgHandler
     * dismisses it and clears the reference.
     */
    private Object wDialog=null;
    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity, the UI
     * thread; the service posts connection results here keyed by msg.what.
     */
    private Handler msgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 4: // connected
                    // msg.obj must be an Integer here. Once it is stored, sendData begins writing,
                    // and the keep-alive timer starts.
                    socket_id=(Integer) msg.obj;
                    startTimer();
                    DialogUtil.DismissLoadingDialog(wDialog);
                    wDialog=null;
                    MessageUtil.showMessage(WalkingControlActivity.this,getString(R.string.h_jyw_yes));//连接成功
                    LogUtils.e("LanControl","局域网成功="+socket_id);
                    break;
                // socket_id stays -1 here, so no frames are sent; the service's connect thread is
                // cleared and the service stopped.
                case 8: // connection failed
                    DialogUtil.DismissLoadingDialog(wDialog);
                    wDialog=null;
                    service.clearSocketConnectThread();
                    service.stopSelf();
                    MessageUtil.showMessage(WalkingControlActivity.this,getString(R.string.h_jyw_no));//连接失败
                    break;
                // Closes through close_fun with whatever socket_id currently holds, but does not
                // reset it or stop the service.
                case 32768: // connection timed out
                    DialogUtil.DismissLoadingDialog(wDialog);
                    wDialog=null;
                    MessageUtil.showMessage(WalkingControlActivity.this,getString(R.string.h_jyw_con_time));//连接超时
                    service.close_fun(msgHandler, socket_id);
                    break;
                // Resetting socket_id to -1 stops sendData, and the next timer run sees the
                // negative id and cancels the timer.
                case 65536: // socket closed
                   DialogUtil.DismissLoadingDialog(wDialog);
                   wDialog=null;
                   service.close_fun(msgHandler,socket_id);
                   socket_id=-1;
                   service.stopSelf();
                    break;
            }
        }
    };
    /**
     * On connect, it takes the service from the binder and starts the LAN connection with the
     * current socket_id, which is still -1 at this point. It then shows the loading dialog that
     * msgHandler later dismisses.
     */
    private ServiceConnection conn = new ServiceConnection() {  
        @Override  
        public void onServiceConnected(ComponentName name, IBinder service) {  
            isBind = true;
            RemoteControlService.MyBinder binder = (RemoteControlService.MyBinder) service;  
            WalkingControlActivity.this.service = binder.getService();
            Log.i("ServiceBind", "ActivityA - onServiceConnected");  
            // The number is only logged.
            int num = WalkingControlActivity.this.service.getRandomNumber();
            WalkingControlActivity.this.service.StartLAN(msgHandler,socket_id);
            DialogUtil.ShowLoadingDialog_text(wDialog,getString(R.string.h_c_z));
            Log.i("ServiceBind", "ActivityA - getRandomNumber = " + num);  
        }  
    
        @Override  
        public void onServiceDisconnected(ComponentName name) {  
            isBind = false;
            Log.i("ServiceBind", "ActivityA - onServiceDisconnected");  
        }  
    };  

    /**
     * Views and listeners are wired before bindService, so the connection callback can rely on
     * wDialog and the views already existing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkingcontrol);

        wDialog = DialogUtil.CreateLoadingDialog(this);
        relativeLayout_bg = (RelativeLayout) findViewById(R.id.relativeLayout_bg);
        h_shuoming_bg_relative = (RelativeLayout) findViewById(R.id.h_shuoming_bg_relative);

        btn_back = (LinearLayout) findViewById(R.id.h_btn_back);

        h_yw_sm = (ImageView) findViewById(R.id.h_yw_sm);

        btn_zou = (ImageView) findViewById(R.id.h_btn_zuo);
        btn_you = (ImageView) findViewById(R.id.h_btn_you);
        h_btn_shang = (ImageView) findViewById(R.id.h_btn_shang);
        h_btn_xia = (ImageView) findViewById(R.id.h_btn_xia);
        btn_go_stop = (ImageView) findViewById(R.id.h_go_stop);
        btn_tw = (ImageView) findViewById(R.id.h_btn_tiaowu);
        btn_my = (ImageView) findViewById(R.id.h_btn_manyou);

        // The help panel and its open icon share the touch listener; they only act on ACTION_UP,
        // in onTouch.
        h_shuoming_bg_relative.setOnTouchListener(this);
        btn_back.setOnClickListener(this);

        h_yw_sm.setOnTouchListener(this);
        btn_zou.setOnTouchListener(this);
        btn_you.setOnTouchListener(this);
        h_btn_shang.setOnTouchListener(this);
        h_btn_xia.setOnTouchListener(this);
        btn_go_stop.setOnTouchListener(this);
        btn_tw.setOnTouchListener(this);
        btn_my.setOnTouchListener(this);

        Intent intent = new Intent(this, RemoteControlService.class);
        intent.putExtra("from", "ActivityA");
        Log.i("ServiceBind", "----------------------------------------------------------------------");
        Log.i("ServiceBind", "ActivityA 执行 bindService");
        isBindService = bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sends the 0x7f 0x7f frame, the same one exit and onDestroy send, before closing the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.h_btn_back:
                sendData((byte) 0x7f, (byte) 0x7f);
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reuses an existing timer or task if one is still set, then schedules the task with the 4000
     * ms delay and period.
     */
    private void startTimer(){
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            // Runs on the Timer thread, not the UI thread. While socket_id is zero or above it
            // sends 0x40 0x40 every period; otherwise it cancels the whole timer.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    onTouchDown = false;
                    if(socket_id >=0)
                       sendData((byte) 0x40, (byte) 0x40);
                    else
                       stopTimer();
                }
            };
        }
        if(mTimer != null && mTimerTask != null )
            mTimer.schedule(mTimerTask, delay, period);
    }

    /**
     * Called from onDestroy on the UI thread, and from the timer task itself once socket_id is
     * negative.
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

    /**
     * Back while the help panel is visible goes to exit() instead of the superclass; any other
     * key, or Back with the panel hidden, falls through to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( h_shuoming_bg_relative.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private long exitTime = 0;
    /**
     * The first call hides the help panel, shows the controls and records the time. Because the
     * panel is then hidden, the else branch is reached only if the panel is reopened and Back
     * pressed within 1000 ms of that time. For example, a hide at t=0 and Back at t=800 sends 0x7f
     * 0x7f and leaves.
     */
    public void exit(){
        if ((System.currentTimeMillis() - exitTime) > 1000) {
                h_shuoming_bg_relative.setVisibility(View.GONE);
                relativeLayout_bg.setVisibility(View.VISIBLE);
                exitTime = System.currentTimeMillis();
        } else {
            sendData((byte) 0x7f, (byte) 0x7f);
            onBackPressed();
        }
    }

    private boolean onTouchDown = false;
    /**
     * Returning true consumes every event, so the later ACTION_UP reaches the same view.
     * ACTION_DOWN locks out the other controls, sends that control's command and shows its pressed
     * drawable. ACTION_UP re-enables all controls and restores the drawable; actions other than
     * DOWN and UP do nothing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.h_btn_zuo:
                        setViewEnabled(btn_zou);
                        sendData((byte) 0x06, (byte) 0x06);
                        btn_zou.setBackgroundResource(R.drawable.h_zuos);
                        break;
                    case R.id.h_btn_you:
                        setViewEnabled(btn_you);
                        sendData((byte) 0x07, (byte) 0x07);
                        btn_you.setBackgroundResource(R.drawable.h_yous);
                        break;
                    case R.id.h_btn_shang:
                        setViewEnabled(h_btn_shang);
                        sendData((byte) 0x04, (byte) 0x04);
                        h_btn_shang.setBackgroundResource(R.drawable.h_shangs);
                        break;
                    case R.id.h_btn_xia:
                        setViewEnabled(h_btn_xia);
                        sendData((byte) 0x05, (byte) 0x05);
                        h_btn_xia.setBackgroundResource(R.drawable.h_xias);
                        break;
                    // The view's tag must already be a non-null String. Tag "0" sends 0x02 0x01
                    // and shows the pause image, and any other tag sends 0x02 0x02. The tag only
                    // flips on ACTION_UP, so each press sends the opposite command to the last.
                    case R.id.h_go_stop:
                        setViewEnabled(btn_go_stop);
                        if(btn_go_stop.getTag().equals("0")) {
                            sendData((byte) 0x02, (byte) 0x01);
                            btn_go_stop.setBackgroundResource(R.drawable.h_zanting);
                        }else {
                            sendData((byte) 0x02, (byte) 0x02);
                            btn_go_stop.setBackgroundResource(R.drawable.h_kaishi);
                        }
                        break;
                    case R.id.h_btn_tiaowu:
                        setViewEnabled(btn_tw);
                        sendData((byte) 0x0E, (byte) 0x0E);
                        btn_tw.setBackgroundResource(R.drawable.h_tiaowus);
                        break;
                    case R.id.h_btn_manyou:
                        setViewEnabled(btn_my);
                        sendData((byte) 0x0F, (byte) 0x0F);
                        btn_my.setBackgroundResource(R.drawable.h_manyous);
                        break;
                    default:
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
            {

                switch (v.getId()) {
                    case R.id.h_btn_zuo:
                        setAllEnables(true);
                        btn_zou.setBackgroundResource(R.drawable.h_zuo);
                        break;
                    case R.id.h_btn_you:
                        setAllEnables(true);
                        btn_you.setBackgroundResource(R.drawable.h_you);
                        break;
                    case R.id.h_btn_shang:
                        setAllEnables(true);
                        h_btn_shang.setBackgroundResource(R.drawable.h_shang);
                        break;
                    case R.id.h_btn_xia:
                        setAllEnables(true);
                        h_btn_xia.setBackgroundResource(R.drawable.h_xia);
                        break;
                    case R.id.h_go_stop:
                        setAllEnables(true);
                        if(btn_go_stop.getTag().equals("0"))
                            btn_go_stop.setTag("1");
                        else {
                            btn_go_stop.setTag("0");
                        }
                        break;
                    case R.id.h_btn_tiaowu:
                        setAllEnables(true);
                        btn_tw.setBackgroundResource(R.drawable.h_tiaowu);
                        break;
                    case R.id.h_btn_manyou:
                        setAllEnables(true);
                        btn_my.setBackgroundResource(R.drawable.h_manyou);
                        break;
                    case R.id.h_shuoming_bg_relative:
                        h_shuoming_bg_relative.setVisibility(View.GONE);
                        relativeLayout_bg.setVisibility(View.VISIBLE);
                        break;
                    case R.id.h_yw_sm:
                        relativeLayout_bg.setVisibility(View.GONE);
                        h_shuoming_bg_relative.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                // Sent on every ACTION_UP, including lifts on the help panel and its icon, not
                // just on control buttons.
                sendData((byte) 0x31, (byte) 0x31);
            }
            break;
        }
        return true;
    }

    /**
     * Disables all seven controls, then re-enables only the pressed one. A disabled view does not
     * receive its OnTouchListener callbacks, so other buttons ignore presses until release calls
     * setAllEnables(true).
     */
    private void setViewEnabled(View v){
        btn_zou.setEnabled(false);
        btn_you.setEnabled(false);
        h_btn_shang.setEnabled(false);
        h_btn_xia.setEnabled(false);
        btn_go_stop.setEnabled(false);
        btn_tw.setEnabled(false);
        btn_my.setEnabled(false);
        v.setEnabled(true);
    }

    private void setAllEnables(boolean enable){
        btn_zou.setEnabled(enable);
        btn_you.setEnabled(enable);
        h_btn_shang.setEnabled(enable);
        h_btn_xia.setEnabled(enable);
        btn_go_stop.setEnabled(enable);
        btn_tw.setEnabled(enable);
        btn_my.setEnabled(enable);
    }

    /**
     * Runs on both the UI thread and the timer thread. The frame is 0x55 0xAA, then the two
     * command bytes, then zeros up to byte 35, which holds the byte-truncated sum of bytes 2 and
     * 3. For example, 0x06 0x06 gives 0x0C, and 0x7f 0x7f gives 254, stored as 0xFE.
     */
    private void sendData(byte id1, byte id2){
        if(socket_id >=0){
            byte[] data = new byte[36];
            data[0] = (byte) 0x55;
            data[1] = (byte) 0xAA;
            data[2] = (byte) id1;
            data[3] = (byte) id2;
            data[35] = (byte) (data[2] + data[3]);
            SocketClient.nativeSocketWrite(socket_id,data,36);
        }
    }


    /**
     * The timer is stopped before the stop frame so no keep-alive follows it, and the frame is
     * sent while the socket is still open. Unbinding comes next; closing the server connection,
     * the socket and the service needs the service reference, which exists only if the connection
     * callback ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtil.DismissLoadingDialog(wDialog);
        wDialog=null;
        stopTimer();
        sendData((byte) 0x7f, (byte) 0x7f);
        if (isBindService)
            unbindService(conn);
        // the service may not be connected yet
        if (service == null)
            return;
        service.closeConnectServer();
        if( socket_id >= 0)
            service.closeSocket(socket_id);

        if (isBindService) {
            isBindService = false;
            service.clearSocketConnectThread();
            service.stopSelf();
        }
    }

}
