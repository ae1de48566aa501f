/*
 * Runs a group chat screen where the user records voice clips or types text, and shows them with
 * incoming messages in a list backed by mDatas and stored through RecorderDao under mUserid.
 * Stored rows load on a background thread and are handed to the UI thread; a broadcast reloads the
 * whole list the same way. Outgoing voice and text go through HttpUtils2 to okCallBackMsg, which
 * branches on TAG_CHAT or TAG_TEXT and saves a row with send "0" on success or "1" on failure, so
 * the adapter can offer a resend. Incoming messages are JSON commands: C22 carries a voice URL
 * that is downloaded by getVoiceMessage and timed in SaveOKCallBack, with mhashMap carrying the
 * sender's details from receipt to download end; C22bd carries text, and C83 is handled only in
 * SockHandler. The socket session starts only when login's callback calls test(), which opens a
 * SocketClientThread, and onDestroy stops it.
 */
package com.fenbetia.common.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.RotateDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.AudioRecorderAdapter;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.dao.db.Recorder;
import com.fenbetia.common.dao.db.RecorderDao;
import com.fenbetia.common.exoplayer2.ExoPlayInstance;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.ExoPlayDuration;
import com.fenbetia.common.model.PauseEvent;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.chat.socket.SocketClientLience;
import com.fenbetia.common.ui.chat.socket.SocketClientThread;
import com.fenbetia.common.ui.login_register.login4.Login4Utils;
import com.fenbetia.common.util.BaiduUtils;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.CurrentTime;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.aes.AESOperator;
import com.fenbetia.talkypenlibrary.http.HttpSocket;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.MyRequestBody;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkStringResponseCallBack;
import com.fenbetia.talkypenlibrary.util.MediaManage;
import com.common.Config;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handling for the send and back buttons arrives through onClick, which onCreate sets as the
 * listener of the send view.
 */
public class ChatGlobalActivity extends BaseActivity {
    private static final String GETVOICEMESSAGE = "chatwith";
    static String TAG = "UserCenterFragment";
    private View topView;
    /**
     * Read once when the activity object is built; test() connects the socket to this host on
     * PUB_PORT.
     */
    private String VIDEO_IP_ADDRESS = ControlUtils.getInstance().VIDEO_IP_ADDRESS;
    private int PUB_PORT = 8784;
    private List<Recorder> mTextData;

    private EditText editText;
    /**
     * These two tags route network callbacks: okCallBackMsg and SaveOKCallBack branch on them, and
     * onDestroy cancels pending requests by TAG_CHAT.
     */
    private final String TAG_CHAT = "chatwith";
    private final String TAG_TEXT = "textwith";
    private TextView send;
    /**
     * The only request code that onRequestPermissionsResult reacts to.
     */
    private static final int REQUECT_CODE_SDCARD = 2;
    private static final String LOGINREQUEST = "login_request222";
    /**
     * Filled by test() from the stored "userId"; used as rollcode in every handshake and heartbeat
     * payload.
     */
    private String mUserid1;
    private Context tcontext;
    /**
     * Backing rows for the list; after each add, remove or field change the code calls
     * mAdapter.notifyDataSetChanged, and background loads hand their results to the UI thread
     * before touching this list.
     */
    private List<Recorder> mDatas = new ArrayList<>();
    private AudioRecorderAdapter mAdapter;
    private boolean flag = false;
    /**
     * Last first-visible position the scroll listener saw, so its work runs only when that
     * position changes.
     */
    private int mFirstVisibleItem;
    private ListView mListView;
    private AudioRecorderButton mAudioRecorderButton;
    private TextView mDel_tv;
    private TextView mAll;
    /**
     * Current select-all state in multi-select mode, flipped by each tap on mAll.
     */
    private boolean mAllSelect;
    private RotateDrawable mDrawable;
    private boolean mIsnotification;
    protected Activity mActivity;
    private ImageView change_icon;

    /**
     * Timestamp given to the next row a callback saves; each callback resets it just before
     * building the row.
     */
    public String currentTimeString = "";
    private InetAddress iaIP = null;

    private DatagramSocket dscmd = null;
    /**
     * Replaced in onCreate by the stored user id; keys every DAO query and insert in this screen.
     */
    private String mUserid = "10";

    byte[] packetbuf = new byte[4096];

    /**
     * true shows the voice button, false shows the text field and send button; the change_icon
     * touch handler flips it and setMoreMode reads it to restore the input when leaving
     * multi-select.
     */
    private Boolean sound_mode = true;
    private String time;
    private ArrayList<String> arrayList_ffmpeg = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_chat_neterror_item);
        tcontext = this;
        setTitle(getString(R.string.home_group));
        setBack();
        BaiduUtils baiduUtils = new BaiduUtils();
        baiduUtils.bindBaiDu();
        send = (TextView) findViewById(R.id.send);
        send.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.edit_text);
        // inputFilter rejects any inserted chunk that holds a disallowed character, and
        // LengthFilter caps the field at 200 characters, the same limit onClick checks again.
        editText.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(200)});

        // pcode gates voice sending: onFinish refuses to send when it is null, empty or "0".
        pcode = Sp.getString("pincode", null);
        mUserid = PreferenceUtil.getUserid(mContext);

        // initLayout must run before the mode block below, because it is what assigns change_icon
        // and mAudioRecorderButton; otherwise both would still be null here.
        initLayout();
        initData();
        // sound_mode starts true, so the screen opens with the voice button showing and the
        // keyboard closed.
        if (sound_mode) {
            editText.setVisibility(View.GONE);
            send.setVisibility(View.GONE);
            mAudioRecorderButton.setVisibility(View.VISIBLE);
            change_icon.setImageResource(R.drawable.bm_speek_icon);
            closeKeyboard();
        } else {
            editText.setVisibility(View.VISIBLE);
            send.setVisibility(View.VISIBLE);
            mAudioRecorderButton.setVisibility(View.GONE);
            change_icon.setImageResource(R.drawable.bm_speak_icon);
            showKeyboard();
        }
        // With ENSENDTEXT false the text field, send button and mode toggle are hidden whatever
        // the mode, leaving voice only.
        if (!Config.ENSENDTEXT) {
            change_icon.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            send.setVisibility(View.GONE);
        }
        // The receiver registered here is unregistered in onDestroy; its one action makes the list
        // reload from the database.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("chat_updata_msgsonghan");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback in MediaManage follows the activity: paused when it leaves the foreground and
        // resumed in onResume.
        MediaManage.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaManage.resume();
    }

    /**
     * Wires every view and adapter listener, starts the background load of stored rows, and
     * installs the voice/text toggle; onCreate relies on it having set change_icon and
     * mAudioRecorderButton.
     */
    private void initLayout() {
        mAll = (TextView) findViewById(R.id.right_tv);
        mAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set to the reverse of the new state: a tap that clears every check
                // leaves R.string.all showing, a tap that checks every row leaves
                // R.string.all_no_select.
                if (mAllSelect) {
                    mAll.setText(StringMatchesUtils.getString(R.string.all));
                } else {
                    mAll.setText(StringMatchesUtils.getString(R.string.all_no_select));
                }
                mAllSelect = !mAllSelect;
                // The new state is written to every row, so select-all and clear-all both cover
                // the whole list, not just visible rows.
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).check = mAllSelect;
                }
                mAdapter.notifyDataSetChanged();

            }
        });
        topView = findViewById(R.id.topView);
        mListView = (ListView) findViewById(R.id.voiceNotesListView);
        mAudioRecorderButton = (AudioRecorderButton) findViewById(R.id.recorderButton);
        mDel_tv = (TextView) findViewById(R.id.del_tv);
        mDel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delRecorder();
            }
        });

        mAudioRecorderButton.setActivity(this);
        mAudioRecorderButton.setAudioFinishRecorderListenter(new AudioRecorderButton.AudioFinishRecorderListenter() {
            @Override
            public void onFinish(float seconds_s, String FilePath_s) {
                // An empty path means no recording came out, so nothing is sent or stored.
                if (TextUtils.isEmpty(FilePath_s)) {
                    return;
                }
                if (!flag) {
                    flag = true;
                }
                // These fields carry the recording to okCallBackMsg, which reads seconds_s when it
                // builds the row, so the value there is from the most recent onFinish.
                ChatGlobalActivity.this.seconds_s = seconds_s;
                ChatGlobalActivity.this.FilePath_s = FilePath_s;
                // Pauses the calling thread for one second before the existence check below; an
                // interrupt is ignored and the check still runs.
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                if (!new File(FilePath_s).exists()) {
                    MessageUtil.showMessage(ChatGlobalActivity.this, R.string.record_fail);
                    return;
                }
                // Without a bound device code the recording is not sent, and its file is deleted
                // so it does not stay on disk.
                if (pcode == null || pcode.equals("") || pcode.equals("0")) {
                    MessageUtil.showMessage(ChatGlobalActivity.this, R.string.un_binding_chat);
                    new File(FilePath_s).delete();
                } else {
                    sendVoiceMessage(FilePath_s);
                }
            }

            @Override
            public void prepared() {
                // When a row is playing, its position is handed back to playSound with a null
                // second argument; -1 means nothing is playing and the call is skipped.
                if (mAdapter.mPlayingPosition != -1) {
                    mAdapter.playSound(mAdapter.mPlayingPosition, null);
                }
            }
        });
        LogUtils.e(mDatas.toString());
        // The adapter gets mDatas and mUserid; rows are changed by editing mDatas and then
        // notifying the adapter.
        mAdapter = new AudioRecorderAdapter(this, mDatas, mUserid);
        mAdapter.setCopyListener(new AudioRecorderAdapter.CopyListener() {
            @Override
            public void CopyRecorder(int position) {
                // Voice rows, which have a file path, copy nothing; a text row copies left_text
                // when it is set (incoming) and otherwise right_text (outgoing).
                Recorder recorder = mDatas.get(position);
                if (!TextUtils.isEmpty(recorder.getFilePath())) {
                    return;
                } else {
                    if (!TextUtils.isEmpty(recorder.left_text)) {
                        insertText(editText, recorder.left_text);
                    } else {
                        insertText(editText, recorder.right_text);
                    }
                }
            }
        });
        mAdapter.setMoreModeListener(new AudioRecorderAdapter.ModeListener() {
            @Override
            public void moreMode(int position) {
                // The pressed row starts checked, so entering multi-select always has at least
                // that row selected.
                mDatas.get(position).check = true;
                setMoreMode(true);
            }
        });
        // Both overloads ask first in a dialog: a voice row is resent by file path, a text row
        // through sendtext with isResend "1", which makes okCallBackMsg update the stored row
        // instead of adding a new one.
        mAdapter.setRestartListener(new AudioRecorderAdapter.RestartSend() {
            @Override
            public void send(final String filePath) {
                showAlertDialog(StringMatchesUtils.getString(R.string.msg_send_fail), StringMatchesUtils.getString(R.string.if_again_send_msg), StringMatchesUtils.getString(R.string.cancel), StringMatchesUtils.getString(R.string.again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendVoiceMessage2Restart(filePath);
                    }
                });
            }

            @Override
            public void send(final String msg, final String time) {
                showAlertDialog(StringMatchesUtils.getString(R.string.msg_send_fail), StringMatchesUtils.getString(R.string.if_again_send_msg), StringMatchesUtils.getString(R.string.cancel), StringMatchesUtils.getString(R.string.again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendtext(msg, time, "1");
                    }
                });

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multi-select a tap toggles that row's check; otherwise only rows of type "1",
                // which SockHandler's C83 branch creates with the code in left_text, react by
                // asking the adapter for video info.
                if (mAdapter.MODE.equals("更多")) {
                    mDatas.get(position).check = !mDatas.get(position).check;
                    mAdapter.notifyDataSetChanged();
                } else {
                    Recorder recorder = mDatas.get(position);
                    if ("1".equals(recorder.type)) {
                        mAdapter.getVideoinfo(recorder.left_text);
                    }
                }

            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Work runs only when the first visible row changes, not on every scroll callback.
                if (mFirstVisibleItem != firstVisibleItem) {
                    mFirstVisibleItem = firstVisibleItem;

                    int lastVisiblePosition = mListView.getLastVisiblePosition();
                    // getLastVisiblePosition gives -1 when no row is laid out, which would be an
                    // invalid index into mDatas.
                    if (lastVisiblePosition < 0) {
                        return;
                    }
                    // When the last visible row is the one playing and its path contains "bb", the
                    // prefix GenerateFileName gives downloaded files, the adapter's left-side
                    // animation is restarted.
                    if (mDatas.get(lastVisiblePosition).filePath != null && mAdapter.mPlayingPosition == lastVisiblePosition
                            && mDatas.get(lastVisiblePosition).filePath.contains("bb")) {
                        anim = (AnimationDrawable) mAdapter.left_mAnimView.getBackground();
                        anim.start();
                    }

                }

            }
        });
        // The stored rows are queried on a single worker thread and added on the UI thread, then
        // the list scrolls to the last row; shutdown after submit lets the queued task finish and
        // then ends the thread.
        ExecutorService loader = Executors.newSingleThreadExecutor();
        loader.submit(new Runnable() {
            @Override
            public void run() {
                final List<Recorder> loaded = RecorderDao.getInfoDao().queryFenceInfos(mUserid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDatas.addAll(loaded);
                        LogUtils.e("数据的条数" + mDatas.size());
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mAdapter.getCount() - 1);
                    }
                });

            }
        });
        loader.shutdown();
        // The loader above touches only mDatas, mAdapter and mListView, so change_icon can be
        // found after it is submitted.
        change_icon = (ImageView) findViewById(R.id.change_icon);
        // A press darkens the icon by 80 and release or cancel restores it; only release toggles
        // the mode. Returning true consumes every touch, so the view gets no click events.
        change_icon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        changeLight(change_icon, -80);
                        break;
                    case MotionEvent.ACTION_UP:
                        changeLight(change_icon, 0);
                        // Going to voice hides the text input and closes the keyboard; going to
                        // text shows the field and opens the keyboard, and sound_mode records the
                        // new state for setMoreMode.
                        if (!sound_mode) {
                            editText.setVisibility(View.GONE);
                            send.setVisibility(View.GONE);
                            mAudioRecorderButton.setVisibility(View.VISIBLE);
                            change_icon.setImageResource(R.drawable.bm_speek_icon);
                            sound_mode = true;
                            closeKeyboard();
                        } else {
                            editText.setVisibility(View.VISIBLE);
                            send.setVisibility(View.VISIBLE);
                            mAudioRecorderButton.setVisibility(View.GONE);
                            change_icon.setImageResource(R.drawable.bm_speak_icon);
                            sound_mode = false;
                            showKeyboard();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        changeLight(change_icon, 0);
                        break;
                    default:
                }
                return true;
            }
        });
    }

    private int getEditTextCursorIndex(EditText mEditText) {
        // Start of the selection, which is the cursor position when nothing is selected, or -1
        // when the field has no cursor.
        return mEditText.getSelectionStart();
    }

    //长按复制
    private void insertText(EditText mEditText, String text) {
        // Puts the text on the system clipboard; mEditText is not changed.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }

    /**
     * Builds a 4x5 color matrix that keeps each channel and adds brightness to red, green and
     * blue, alpha unchanged; with -80 a channel of 200 becomes 120, and 0 restores the plain
     * image. Results are clamped to 0–255.
     */
    private void changeLight(ImageView imageView, int brightness) {
//获取ColorMatrix对象
        ColorMatrix colorMatrix = new ColorMatrix();
//设置亮度
        colorMatrix.set(new float[]{1, 0, 0, 0, brightness
                , 0, 1, 0, 0, brightness
                , 0, 0, 1, 0, brightness
                , 0, 0, 0, 1, 0});
//把画笔的亮度设置进去
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        imageView.setColorFilter(colorMatrixColorFilter);

    }

    /**
     * Entering the mode hides every input control and shows the delete and select-all buttons;
     * leaving restores the input chosen by sound_mode, clears every check, and re-applies the
     * ENSENDTEXT hiding.
     */
    private void setMoreMode(boolean moreMode) {
        mAdapter.setMode(moreMode ? "更多" : "默认");
        // In the leave branch this visibility is set again from sound_mode, so the value here only
        // stands when entering.
        mAudioRecorderButton.setVisibility(moreMode ? View.GONE : View.VISIBLE);
        mDel_tv.setVisibility(moreMode ? View.VISIBLE : View.GONE);
        mAll.setVisibility(moreMode ? View.VISIBLE : View.GONE);
        if (moreMode) {
            change_icon.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            send.setVisibility(View.GONE);
            // If the soft keyboard is up, a back key event is injected to close it.
            if (isSoftShowing()) {
                simulateKeyByCommand(KeyEvent.KEYCODE_BACK);
            }

        } else {
            change_icon.setVisibility(View.VISIBLE);
            if (sound_mode) {
                editText.setVisibility(View.GONE);
                send.setVisibility(View.GONE);
                mAudioRecorderButton.setVisibility(View.VISIBLE);
                change_icon.setImageResource(R.drawable.bm_speek_icon);
                closeKeyboard();
            } else {
                editText.setVisibility(View.VISIBLE);
                send.setVisibility(View.VISIBLE);
                mAudioRecorderButton.setVisibility(View.GONE);
                change_icon.setImageResource(R.drawable.bm_speak_icon);
                showKeyboard();
            }
            // moreMode is false in this branch, so this loop clears the check on every row.
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).check = moreMode;
            }
            if (!Config.ENSENDTEXT) {
                change_icon.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                send.setVisibility(View.GONE);
            }
        }
        // One notify covers both the mode change and the check changes.
        mAdapter.notifyDataSetChanged();
    }

    //模拟按键事件
    public static void simulateKeyByCommand(int key) {

        try {
            // Runs the shell command input keyevent with the given code; the process is not waited
            // on, and an IOException is swallowed, so a failure does nothing.
            String keyCmd = "input keyevent " + key;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(keyCmd);
        } catch (IOException e) {
        }
    }

    /**
     * 是否显示输入法
     */
    private boolean isSoftShowing() {
        //获取当前屏幕内容的高度
        int screenHeight = getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        //DecorView即为activity的顶级view
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //考虑到虚拟导航栏的情况（虚拟导航栏情况下：screenHeight = rect.bottom + 虚拟导航栏高度）
        //选取screenHeight*2/3进行判断
        return screenHeight * 2 / 3 > rect.bottom;
    }

    @Override
    public void onClick(View view) {
        // The send button reads the trimmed text and empties the field before any check, so
        // rejected text is not kept; blank and symbol-only input both show text_empty.
        int id = view.getId();
        if (id == R.id.send) {
            final String text = editText.getText().toString().trim();
            editText.setText("");
            if (TextUtils.isEmpty(text)) {
                MessageUtil.showMessage(this, R.string.text_empty);

            } else {

                if (MyUtils.checkIsSymbol(text)) {
                    MessageUtil.showMessage(this, R.string.text_empty);
                    return;
                }

                // LengthFilter already caps typing at 200, so this catches only text that got past
                // it.
                if (text.length() > 200) {
                    MessageUtil.showMessage(this, R.string.too_long_input);
                    return;
                }

                // The time string is the message's key: it goes into the request, comes back
                // through the callback as "time" to set mCurrentTime, and is what resends and
                // deletes look rows up by.
                String currentTime = CurrentTime.getCurrentTime();
                sendtext(text, currentTime, "0");

            }
        } else if (id == R.id.btn_back) {
            onBackPressed();
        }
    }

    //发送文本消息
    private void sendtext(String text, String time, String isResend) {
        // Kept in fields, but the callbacks read text and time back from the request, not from
        // here.
        this.text = text;
        this.time = time;
        HttpUtils2.sendText(ChatGlobalActivity.this, text, time, isResend, TAG_TEXT, okCallBackMsg);
    }

    @Override
    public void onBackPressed() {
        // While multi-select is on, back leaves that mode instead of closing the screen.
        if (mDel_tv.getVisibility() == View.VISIBLE) {
            setMoreMode(false);
        } else {
            finish();
            this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            super.onBackPressed();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission counts as granted only when at least one result came back and the first is
        // granted; an empty result array, such as an interrupted request, counts as denied.
        if (requestCode == REQUECT_CODE_SDCARD) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Log.i("ChatGlobal", "onRequestPermissionsResult granted=" + granted);
            if (!granted) {
                Toast.makeText(this, StringMatchesUtils.getString(R.string.record_forbid), Toast.LENGTH_SHORT).show();

            }
        }
    }

    private String text;
    /**
     * On the reload action the rows are queried on a worker thread, then mDatas is cleared and
     * refilled on the UI thread, so the reload replaces the list rather than adding duplicates.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.e("onReceive===" + action);
            if ("chat_updata_msgsonghan".equals(action)) {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        final List<Recorder> mm = RecorderDao.getInfoDao().queryFenceInfos(mUserid);
                        LogUtils.e("mm数据的条数" + mm.size());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDatas.clear();
                                mDatas.addAll(mm);
                                LogUtils.e("数据的条数" + mDatas.size());
                                mAdapter.notifyDataSetChanged();
                                mListView.setSelection(mAdapter.getCount() - 1);
                            }
                        });
                    }
                });
                executor.shutdown();
            }
        }
    };

    /**
     * Handles finished downloads of incoming voice files started by getVoiceMessage: the URL
     * rebuilds the local file name and finds the sender row that dealSocketData or SockHandler put
     * in mhashMap.
     */
    OkHttpUtils2.OkCallBack SaveOKCallBack = new OkHttpUtils2.OkCallBack() {
        @Override
        public void onResponse(Call call, Response response, Object tag) {

            if (response != null) {
                LogUtils.e(response.toString() + "==" + tag.toString());
                if (tag.toString().equals(TAG_CHAT)) {
                    String url = response.request().url().toString();
                    // Same name rule as getVoiceMessage, so the file here is the one the download
                    // wrote.
                    String file_name = GenerateFileName(url);

                    File GS_mp3File = new File(ChatGlobalActivity.this.getFilesDir(), file_name);
                    currentTimeString = CurrentTime.getCurrentTime();
                    LogUtils.e("文件路径" + GS_mp3File.getAbsolutePath());
                    LogUtils.e("文件是否存在" + GS_mp3File.exists());
                    ExoPlayDuration exoPlayDuration = new ExoPlayDuration();
                    exoPlayDuration.file = GS_mp3File;
                    exoPlayDuration.url = url;
                    // An all-digit fromuser has its duration read by ExoPlayInstance, with
                    // MediaPlayer as fallback when that gives zero or less; any other sender goes
                    // straight to MediaPlayer. The pattern also matches an empty string, so ""
                    // goes the ExoPlayInstance way, as does "12345", while "a1" does not.
                    boolean matches = Pattern.matches("^[0-9]*$", mhashMap.get(exoPlayDuration.url).fromuser);
                    LogUtils.e(matches + "正则结果" + mhashMap.get(exoPlayDuration.url).fromuser);
                    if (!matches) {
                        try {
                            // Any exception from either step shows an error toast, and the row is
                            // not saved.
                            myMediaplay(exoPlayDuration);
                            time(exoPlayDuration);
                        } catch (Exception e) {
                            ToastUtils.showError("音频解析失败.");
                            e.printStackTrace();
                        }
                    } else {
                        ExoPlayInstance.getInstance().getDuration(exoPlayDuration, new ExoPlayInstance.onDurationListener() {
                            @Override
                            public void duration(ExoPlayDuration exoPlayDuration) {
                                try {
                                    LogUtils.e("exoPlayDuration" + exoPlayDuration.duration);
                                    if (exoPlayDuration.duration <= 0) {
                                        myMediaplay(exoPlayDuration);
                                    }
                                    time(exoPlayDuration);

                                } catch (Exception e) {
                                    ToastUtils.showError("音频解析失败,");
                                    e.printStackTrace();
                                }
                            }
                        });
                    }


                }

            }

        }

        private void myMediaplay(ExoPlayDuration exoPlayDuration) {
            // Returns the clip length in milliseconds and releases the player at once, since only
            // the duration is needed.
            MediaPlayer mp = MediaPlayer.create(WifiApplication.getInstance(), Uri.fromFile(exoPlayDuration.file));
            exoPlayDuration.duration = mp.getDuration();
            mp.release();
        }

        private void time(ExoPlayDuration exoPlayDuration) {
            long duration = exoPlayDuration.duration;
            Recorder recorder = mhashMap.get(exoPlayDuration.url);
            // Rounds milliseconds to whole seconds, with only more than half rounding up: 2400
            // gives 2, 2500 gives 2, 2600 gives 3. Anything over 60 is capped, so 61600 gives 62,
            // stored as 60.
            recorder.time = duration / 1000 + (duration % 1000 > 500 ? 1 : 0);
            if(recorder.time>60){
                recorder.time=60;
            }
            recorder.filePath = exoPlayDuration.file.getAbsolutePath();
            recorder.mCurrentTime = currentTimeString;
            // A row is added to the list only when the database insert did not return -1, so the
            // list never shows a row that was not saved.
            if (RecorderDao.getInfoDao().insertRecorder(recorder, mUserid) != -1) {
                mDatas.add(recorder);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDatas.size() - 1);
            }
        }

        @Override
        public void onResponse(Object result, Object tag) {
            // This overload and onBefore and onAfter do nothing; errors are only logged.
            if (result != null) {
                if (tag.toString().equals(TAG_CHAT)) {

                }
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            LogUtils.e(TAG, e.toString());
        }

        @Override
        public void onBefore(Request request, Object tag) {
        }

        @Override
        public void onAfter(Object tag) {
        }
    };

    InputFilter inputFilter = new InputFilter() {
        // Allows ASCII letters and digits, the listed punctuation, a CJK ideograph range, space
        // and underscore; anything else is a match.
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\uFF0C\u3002\uFF1B\uFF1A\u201c\u201d\u2018\u2019\uFF08\uFF09\uFF01\uFF1F,.?;''  \\u4E00-\\u9FA5_]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source);
            if (!matcher.find()) {
                return null;
            }
            return "";
        }
    };

    public void sendVoiceMessage(String FilePath_s) {
        // Uploads the recording under TAG_CHAT; okCallBackMsg later reads the path back from the
        // multipart body through getHttpFilePath.
        HttpUtils2.sendVoiceMessage(FilePath_s, ChatGlobalActivity.this, TAG_CHAT, okCallBackMsg);

    }

    public void sendVoiceMessage2Restart(String FilePath_s) {
        // Resend has its own callback: success marks the stored row and the matching list rows as
        // sent, and failure only shows a toast, so the row keeps send "1" and can be retried.
        HttpUtils2.sendVoiceMessage2Restart(FilePath_s, ChatGlobalActivity.this, TAG_CHAT, new OkHttpUtils2.OkCallBack() {
            @Override
            public void onError(Call call, Response response, Exception e, Object tag) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageUtil.showMessage(ChatGlobalActivity.this, R.string.again_send_fail);
                    }
                });
            }

            @Override
            public void onBefore(Request request, Object tag) {

            }

            @Override
            public void onResponse(Object result, Object tag) {

            }

            @Override
            public void onAfter(Object tag) {

            }

            @Override
            public void onResponse(Call call, Response response, Object tag) {
                // The callback's tag is used as the file path both to find the stored row and to
                // match rows in mDatas.
                Recorder recorder = RecorderDao.getInfoDao().queryFenceInfos4(tag.toString());
                if (recorder != null) {
                    recorder.send = "0";
                    RecorderDao.getInfoDao().updateRecorder4(recorder);
                    for (Recorder recorder1 : mDatas) {
                        if (!TextUtils.isEmpty(recorder1.filePath) && recorder1.filePath.equals(tag.toString())) {
                            recorder1.send = "0";
                        }
                    }
                    // The DB and row fields are updated on the callback's thread; only the toast
                    // and the list refresh are moved to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageUtil.showMessage(ChatGlobalActivity.this, R.string.again_send_sucess);
                            mAdapter.notifyDataSetChanged();
                        }
                    });

                }
            }
        });

    }


    /**
     * Makes sure the app files directory exists, then downloads the voice file into it under the
     * GenerateFileName name, with SaveOKCallBack taking the result.
     */
    private void getVoiceMessage(String url) {
        String GS_destDir = getFilesDir().toString();
        File destDir1 = new File(GS_destDir);
        if (!destDir1.exists()) {
            destDir1.mkdirs();
        }
        String file_name = GenerateFileName(url);
        GS_mp3File = new File(destDir1, file_name);
        try {
            // An IllegalArgumentException from starting the download is only printed, so that
            // message is dropped without a row.
            HttpUtils2.saveVoiceMessage(GS_mp3File, url, this, TAG_CHAT, SaveOKCallBack);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Last download target set by getVoiceMessage; SaveOKCallBack rebuilds its own File from the
     * URL instead of reading this.
     */
    File GS_mp3File;
    /**
     * Raw socket message; successMessage sets it on the UI thread right before dealSocketData
     * parses it.
     */
    String data;

    private String GenerateFileName(String url) {
        // Keeps what follows the last '/', then adds "bb_": ".../chatfile/a12.amr" gives
        // "bb_a12.amr". With no '/' lastIndexOf is -1 and the whole URL is kept; a trailing '/'
        // gives just "bb_".
        String file_name = url.substring(url.lastIndexOf("/") + 1);
        LogUtils.e("file_name=" + file_name);
        return "bb_" + file_name;
    }

    /**
     * Shared by text and voice uploads; the tag picks the branch, and success or failure decides
     * the row's send flag.
     */
    OkStringResponseCallBack okCallBackMsg = new OkStringResponseCallBack() {
        @Override
        public void onResponse(String result, String tag, Response response) {

            if (result != null) {
                LogUtils.e(result);
                // A body that does not parse gives a null bean, which both branches treat as
                // failure and report through showMessage.
                ResponseBean responseBean = JsonParseUtil.json2Object(result.toString(), ResponseBean.class);
                if (tag.equals(TAG_CHAT)) {
                    // Read before the success check because both outcomes need the path: success
                    // stores it, failure deletes the file.
                    String httpFilePath = getHttpFilePath(response.request());
                    if (responseBean != null && responseBean.getCode().equals("success")) {
                        currentTimeString = CurrentTime.getCurrentTime();
                        LogUtils.e("真正的时间" + seconds_s);
                        // Same 60-second cap as SaveOKCallBack's time().
                        if(seconds_s>60){
                            seconds_s=60;
                        }
                        Recorder recorder = new Recorder(seconds_s, httpFilePath, currentTimeString);
                        recorder.send = "0";
                        if (RecorderDao.getInfoDao().insertRecorder(recorder, mUserid) != -1) {
                            mDatas.add(recorder);
                            mAdapter.notifyDataSetChanged();
                            mListView.setSelection(mDatas.size() - 1);
                        }
                    } else {
                        // A server rejection deletes the local recording and stores no row, unlike
                        // onError, which keeps a row with send "1" for resending.
                        new File(httpFilePath).delete();
                        showMessage(responseBean);
                    }
                } else if (tag.equals(TAG_TEXT)) {//发送文字后的回调
                    if (responseBean != null && responseBean.getCode().equals("success")) {
                        // Both values come back from the request that was sent, not from the text
                        // and time fields.
                        String getmCurrentTime = HttpUtils2.getHttpMsg(response.request(), "time");
                        String isresend = HttpUtils2.getHttpMsg(response.request(), "isresend");
                        // For a resend the stored row is found by its time and marked sent in the
                        // DB and the list, then the method returns; if no stored row is found, it
                        // falls through and saves a new one.
                        if ("1".equals(isresend)) {

                            Recorder recorder = RecorderDao.getInfoDao().queryFenceInfos5(getmCurrentTime);
                            if (recorder != null) {
                                recorder.send = "0";
                                RecorderDao.getInfoDao().updateRecorder5(recorder);
                                for (Recorder recorder1 : mDatas) {
                                    if (!TextUtils.isEmpty(recorder1.mCurrentTime) && recorder1.mCurrentTime.equals(getmCurrentTime)) {
                                        recorder1.send = "0";
                                    }
                                }
                                MessageUtil.showMessage(ChatGlobalActivity.this, R.string.again_send_sucess);
                                mAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                        Recorder recorder = new Recorder();
                        // The row's text is taken from the server's message field, not from what
                        // was typed.
                        recorder.right_text = responseBean.message;
                        recorder.mCurrentTime = getmCurrentTime;
                        recorder.send = "0";
                        long recozord = RecorderDao.getInfoDao().insertRecorder(recorder, mUserid);
                        LogUtils.e("时间" + getmCurrentTime);
                        if (recozord != -1) {
                            mDatas.add(recorder);
                            mAdapter.notifyDataSetChanged();
                            mListView.setSelection(mDatas.size() - 1);
                        }
                    } else {
                        showMessage(responseBean);
                    }
                }
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // A failed voice upload is still stored with send "1" and its path from the request,
            // so the row shows and the resend listener can retry it.
            if (tag.toString().equals(TAG_CHAT)) {
                LogUtils.e(e.toString());
                MessageUtil.showMessage(ChatGlobalActivity.this, R.string.send_fail);

                currentTimeString = CurrentTime.getCurrentTime();
                if(seconds_s>60){
                    seconds_s=60;
                }
                Recorder recorder = new Recorder(seconds_s, getHttpFilePath(call.request()), currentTimeString);
                recorder.send = "1";
                if (RecorderDao.getInfoDao().insertRecorder(recorder, mUserid) != -1) {
                    mDatas.add(recorder);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mDatas.size() - 1);

                } else {

                    MessageUtil.showMessage(ChatGlobalActivity.this, "消息发送失败,并且保存失败");

                }
            } else if (tag.toString().equals(TAG_TEXT)) {//发送文字后的回调

                MessageUtil.showMessage(ChatGlobalActivity.this, R.string.send_fail);
                String getmCurrentTime = HttpUtils2.getHttpMsg(call.request(), "time");
                String isresend = HttpUtils2.getHttpMsg(call.request(), "isresend");

                if (!"1".equals(isresend)) {
                    Recorder recorder = new Recorder();
                    recorder.right_text = HttpUtils2.getHttpMsg(call.request(), "text");
                    recorder.mCurrentTime = getmCurrentTime;
                    recorder.send = "1";
                    if (RecorderDao.getInfoDao().insertRecorder(recorder, mUserid) != -1) {
                        mDatas.add(recorder);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mDatas.size() - 1);
                    } else {
                        MessageUtil.showMessage(ChatGlobalActivity.this, "消息发送失败,并且保存失败");
                    }
                } else {
                    //重新发送的消息失败
                    MessageUtil.showMessage(ChatGlobalActivity.this, "消息重发送失败.");
                }


            }
        }

        // These overloads are not used by the text and voice flows and do nothing.
        @Override
        public void onResponse(Object result, Object tag) {

        }

        @Override
        public void onResponse(Call call, Response response, Object tag) {

        }

        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }
    };

    private void showAlertDialog(String title, String msg, String negativeTxt, String positiveStr, DialogInterface.OnClickListener onClickListener) {
        // The dialog cannot be dismissed with back; the negative button only dismisses and the
        // positive button runs the given listener.
        new AlertDialog.Builder(this)
                .setTitle(title)//这里是表头的内容
                .setMessage(msg)//这里是中间显示的具体信息
                .setCancelable(false)//返回键不能取消
                .setNegativeButton(negativeTxt, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).setPositiveButton(positiveStr, onClickListener).create().show();
    }

    private void showMessage(Object responseBean) {
        // A null bean, as from an unparsable reply, shows the generic request_error text;
        // otherwise the server's message is shown.
        BaseResponseBean recorderList = (BaseResponseBean) responseBean;
        if (recorderList == null) {
            MessageUtil.showMessage(this, StringMatchesUtils.getString(R.string.request_error));
        } else {
            MessageUtil.showMessage(this, recorderList.getMessage());
        }
    }


    @Override
    public void onDestroy() {
        // Releases what this screen started: adapter playback, the recorder listener, the socket,
        // media, pending TAG_CHAT requests and the broadcast receiver registered in onCreate.
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.del_next();
        }
        if (mAudioRecorderButton != null) {
            mAudioRecorderButton.remoreAudioStateListenter();
        }
        // The handler's queue is cleared only in this branch, when httpSocket was set.
        if (httpSocket != null) {
            httpSocket.interrupt_thread();
            sockHandler.removeCallbacksAndMessages(null);
        }
        MediaManage.release();
        if (mSocketClientThread != null) {
            // Without reconnecting, stopThread closes the socket and unregisters the network receiver.
            mSocketClientThread.setReConnect(false);
            mSocketClientThread.stopThread();
        }
        OkHttpUtils2.getInstance().cancelTag(TAG_CHAT);
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Removes every checked row: voice rows, which have a path, lose their file and DB row by path
     * (type 0); text rows lose their DB row by timestamp (type 1).
     */
    private void delRecorder() {
        for (int i = 0; i < mDatas.size(); i++) {
            Recorder recorder = mDatas.get(i);
            if (recorder.check) {
                if (!TextUtils.isEmpty(recorder.getFilePath())) {//语音
                    File file = new File(recorder.getFilePath());
                    if (file.exists()) {
                        file.delete();
                    }
                    RecorderDao.getInfoDao().deleteRecorder(0, recorder.getFilePath());
                    // i-- makes the loop recheck the slot the next row shifted into: with A and B
                    // checked, removing A at 0 sets i to -1, so the next pass reads B at 0.
                    mDatas.remove(i--);
                } else {
                    RecorderDao.getInfoDao().deleteRecorder(1, recorder.getmCurrentTime());
                    mDatas.remove(i--);
                }
                // The screen stays in multi-select after deleting; only back or the mode listeners
                // leave it.
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In multi-select, back leaves that mode and returns without calling super, so the default
        // back handling does not start for this press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDel_tv.getVisibility() == View.VISIBLE) {
                setMoreMode(false);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private String getHttpFilePath(Request request) {
        // Only a multipart body whose parts include a MyRequestBody yields a path; otherwise
        // UnknownError is thrown, and since it is an Error, not an Exception, the callbacks here
        // do not catch it.
        RequestBody body = request.body();
        if (body instanceof MultipartBody) {

            List<MultipartBody.Part> parts = ((MultipartBody) body).parts();
            for (MultipartBody.Part part : parts) {
                RequestBody partBody = part.body();

                if (partBody instanceof MyRequestBody) {
                    return ((MyRequestBody) partBody).mFilepath;
                }
            }
            throw new UnknownError("MultipartBody 没有文件路径");

        } else {
            throw new UnknownError("MultipartBody 才能获取到文件路径");
        }
    }

    String FilePath_s;
    float seconds_s;

    public void login(String response) {
        // SMS login, the getinfo call when ControlUtils reports isSH, and the normal login all
        // report to the same callback from getCallback.
        if (Login4Utils.isSMSlogin()) {
            Login4Utils.getSMSNetLoginInfo2DeviceInfo(response, getCallback());
        } else {
            if (ControlUtils.getInstance().isSH()) {
                HttpUtils2.getinfo(WifiApplication.getInstance(), response, Sp.getString("account"), Sp.getString("password"), getCallback());
            } else {
                HttpUtils2.login(WifiApplication.getInstance(), response, Sp.getString("account"), Sp.getString("password"), getCallback());

            }
        }
    }

    /**
     * The callback that starts the socket: a valid device code leads to test(), a missing one
     * sends the user home and finishes, and a failure code logs out to the login screen.
     */
    private OkHttpUtils2.OkCallBack getCallback() {
        return new OkHttpUtils2.OkCallBack() {
            @Override
            public void onResponse(Call call, Response response, Object tag) {

            }

            @Override
            public void onResponse(Object result, Object tag) {
                if (result != null) {
                    LogUtils.e(result.toString());
                    ResponseBean responseBean = JsonParseUtil.json2Object(result.toString(), ResponseBean.class);
                    if (responseBean != null && responseBean.getCode().equals("success")) {
                        //保存Userid
                        Sp.setUserId(responseBean.getUserid());
                        String deviceid = responseBean.getPcode();
                        Sp.setPincode(deviceid);
                        // A device code of null, empty or "0" counts as unbound, the same rule
                        // onFinish applies to pcode.
                        if (deviceid != null && !"0".equals(deviceid) && !deviceid.equals("")) {
                            test();

                        } else {
                            ChatGlobalActivity.this.startActivity(JumpActivityUtil.jumpHomeActivity(mContext));
                            ChatGlobalActivity.this.finish();
                        }
                        // Also stored under "pincode", the key onCreate reads into pcode.
                        Sp.setString("pincode", responseBean.pcode);

                    } else {
                        // Clearing the user id to "0" before exiting every activity sends the user
                        // back to login in a fresh task.
                        Sp.setUserId("0");

                        //登录失败
                        MessageUtil.showMessage(ChatGlobalActivity.this.getApplicationContext(), StringMatchesUtils.getString(R.string.again_login));
                        MyApplication.getInstance().exitActivity();
                        Intent intent = JumpActivityUtil.jumpLoginActivity(WifiApplication.getInstance());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        WifiApplication.getInstance().startActivity(intent);
                    }
                } else {
                    // A null result and onError both still open the socket with the id already
                    // stored.
                    test();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e, Object tag) {
                test();
            }

            @Override
            public void onBefore(Request request, Object tag) {

            }

            @Override
            public void onAfter(Object tag) {

            }
        };
    }

    private void test() {
        // If "userId" is missing this is null, and org.json drops keys put with null, so the
        // handshake payloads go out without rollcode.
        mUserid1 = Sp.getString("userId", null);
        // A repeated login replaces the socket of the one before.
        if (mSocketClientThread != null) {
            mSocketClientThread.setReConnect(false);
            mSocketClientThread.stopThread();
        }

        // Heartbeat flag, heartbeat payload and listener are all set before start(), so the thread
        // has them from its first init callback.
        mSocketClientThread = new SocketClientThread(VIDEO_IP_ADDRESS, PUB_PORT);
        mSocketClientThread.setHeart(ControlUtils.getInstance().mIsHeart);
        mSocketClientThread.setsHeartData(getStart3(mUserid1));


        mSocketClientThread.setClientLience(new SocketClientLience() {
            @Override
            public void successMessage(String message) {
                // Each received message is sent straight back on the socket before it is handled.
                LogUtils.e("收到的数据" + message);
                //回复一样的数据
                mSocketClientThread.sendMsg(message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // data is written and parsed in the same UI-thread task; a
                            // JSONException from a missing or bad field is printed and that
                            // message is dropped.
                            data = message;
                            dealSocketData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void init() {
                // The handshake goes validate, then a 2000 ms pause, then C01, and
                // SystemClock.sleep blocks whichever thread called init for that time.
                String start1 = getStart1(mUserid1);
                mSocketClientThread.sendMsg(start1);
                SystemClock.sleep(2000);
                String start2 = getStart2(mUserid1);
                mSocketClientThread.sendMsg(start2);
            }
        });
        mSocketClientThread.start();
        // Registered with the application context after start; onDestroy's stopThread is what
        // undoes it.
        mSocketClientThread.registerReceiver(WifiApplication.getInstance());


    }

    private SocketClientThread mSocketClientThread;


    private String getStart3(String userid) {
        // Heartbeat payload with cmd hbeat and the user id as rollcode, encrypted through
        // OkHttpUtils2.AES; a put failure is printed and the rest still goes out.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "hbeat");
            jsonObject.put("rollcode", userid);
        } catch (
                JSONException e) {
            e.printStackTrace();

        }
        LogUtils.e("心跳内容" + jsonObject.toString());
        return OkHttpUtils2.AES(jsonObject).toString();
    }

    private String getStart2(String userid) {
        // Second handshake step: cmd C01 with an empty mac and the user id as rollcode, encrypted
        // like the heartbeat.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "C01");
            jsonObject.put("mac", "");
            jsonObject.put("rollcode", userid);

        } catch (
                JSONException e) {
            e.printStackTrace();

        }
        return OkHttpUtils2.AES(jsonObject).toString();
    }

    private String getStart1(String userid) {
        // First handshake step: id "10000", cmd validate and the user id as rollcode, encrypted
        // like the others.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", "10000");
            jsonObject.put("cmd", "validate");
            jsonObject.put("rollcode", userid);

        } catch (
                JSONException e) {
            e.printStackTrace();

        }
        return OkHttpUtils2.AES(jsonObject).toString();
    }


    private void dealSocketData() throws JSONException {
        // The socket JSON's msg field is decrypted with AESOperator, and the decrypted text is
        // itself JSON holding the cmd and its fields.
        JSONObject jsonObject = new JSONObject(data);
        String msg = jsonObject.getString("msg");
        String decrypt = AESOperator.getInstance().decrypt(msg);
        LogUtils.e("解密之后的数据" + decrypt);
        JSONObject jsonObject1 = new JSONObject(decrypt);
        String cmd = jsonObject1.getString("cmd");
        if (!TextUtils.isEmpty(cmd)&&"C22".equals(cmd)) {
            String url = jsonObject1.getString("url");
            // Removes the fixed download prefix and keeps only digits, giving a key to compare
            // with stored file names: a file a12b34.amr gives 1234, and so does its stored name
            // bb_a12b34.amr, because "bb_" holds no digits.
            String urlTemp = url.replace("http://chat.example:89/chatfile/", "");
            urlTemp = urlTemp.replaceAll("[^0-9]", "");
            LogUtils.e("urlTemp" + urlTemp);
            // With more than 20 rows only the last 20 are checked for the same digit key; with 20
            // or fewer all are. A match empties url, so a voice message that is already stored is
            // not downloaded again.
            if (mDatas != null && mDatas.size() > 20) {
                int size = mDatas.size() - 1;
                for (int i = 0; i < 20; i++) {
                    Recorder recorder = mDatas.get(size--);
                    if (recorder.filePath != null && new File(recorder.filePath).getName().replaceAll("[^0-9]", "").equals(urlTemp)) {
                        url = "";
                    }
                }
            } else if (mDatas != null && mDatas.size() < 21) {
                for (int i = 0; i < mDatas.size(); i++) {
                    Recorder recorder = mDatas.get(i);
                    if (recorder.filePath != null && new File(recorder.filePath).getName().replaceAll("[^0-9]", "").equals(urlTemp)) {
                        url = "";
                    }
                }
            }
            // For a new URL the sender's details are stored in mhashMap under that URL before the
            // download starts, because SaveOKCallBack looks them up there when it finishes.
            if (!TextUtils.isEmpty(url)) {
                Recorder recorder = new Recorder();
                recorder.imag = jsonObject1.getString("img");
                // The two fixed default image URLs are blanked, so a default image is stored as
                // "".
                if ("http://chat.example:89/app/userimg/kid.png".equals(recorder.imag) || "http://chat.example:89/app/userimg/user.png".equals(recorder.imag)) {
                    recorder.imag = "";
                }
                recorder.nick = jsonObject1.getString("nick");
                recorder.fromuser = jsonObject1.getString("fromuser");
                mhashMap.put(url, recorder);
                Recorder recorder1 = RecorderDao.getInfoDao().queryFenceInfos3(recorder.fromuser);
                // When the sender already has a stored row and the image or nick changed, the DB
                // and every list row from that sender get the new values.
                if (recorder1 != null && (!recorder.imag.equals(recorder1.imag) || !recorder.nick.equals(recorder1.nick))) {
                    RecorderDao.getInfoDao().updateRecorder3(recorder, recorder.fromuser);
                    for (Recorder recorder2 : mDatas) {
                        if (recorder.fromuser.equals(recorder2.fromuser)) {
                            LogUtils.e("相同的");
                            recorder2.imag = recorder.imag;
                            recorder2.nick = recorder.nick;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                getVoiceMessage(url);
            }
        } else if("C22bd".equals(cmd)){
            // An empty text ends the message with nothing stored.
            String text = jsonObject1.getString("text");
            if (TextUtils.isEmpty(text)) {
                return;
            }
            Recorder recorder = new Recorder();
            recorder.imag = jsonObject1.getString("img");
            recorder.nick = jsonObject1.getString("nick");
            recorder.fromuser = jsonObject1.getString("fromuser");
            recorder.left_text = text;
            // Incoming text is stored with noread "1" and stamped with the local receive time, not
            // a time from the message.
            recorder.noread = "1";
            recorder.mCurrentTime = CurrentTime.getCurrentTime();
            Recorder recorder1 = RecorderDao.getInfoDao().queryFenceInfos3(recorder.fromuser);
            if (recorder1 != null && (!recorder.imag.equals(recorder1.imag) || !recorder.nick.equals(recorder1.nick))) {
                RecorderDao.getInfoDao().updateRecorder3(recorder, recorder.fromuser);
                for (Recorder recorder2 : mDatas) {
                    if (recorder.fromuser.equals(recorder2.fromuser)) {
                        LogUtils.e("相同的");
                        recorder2.imag = recorder.imag;
                        recorder2.nick = recorder.nick;
                    }
                }
            }
            if (RecorderDao.getInfoDao().insertRecorder(recorder, mUserid) != -1) {
                mDatas.add(recorder);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDatas.size() - 1);
            }
        }
    }

    /**
     * Handles socket events posted as messages: what 1 carries plain JSON and parses C22, C22bd
     * and C83, while 2, 3 and 5 set the title text and icon for a connection state.
     */
    static class SockHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding a finished activity; a collected one
         * makes handleMessage return at once.
         */
        WeakReference<ChatGlobalActivity> mWeakReference;

        public SockHandler(ChatGlobalActivity activity) {
            mWeakReference = new WeakReference<ChatGlobalActivity>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            ChatGlobalActivity mediaVideoActivity = mWeakReference.get();
            if (mediaVideoActivity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    String connectResponse = (String) msg.obj;
                    try {
                        // Unlike dealSocketData, this JSON is read as it is, with no msg field to
                        // decrypt.
                        JSONObject mListJson = new JSONObject(connectResponse);
                        String cmd = mListJson.getString("cmd");
                        if ("C22".equals(cmd)) {
                            String url = mListJson.getString("url");
                            String urlTemp = url.replace("http://chat.example:89/chatfile/", "");
                            urlTemp = urlTemp.replaceAll("[^0-9]", "");
                            LogUtils.e("urlTemp" + urlTemp);
                            // Same last-20 duplicate check on digit keys as in dealSocketData.
                            if (mediaVideoActivity.mDatas != null && mediaVideoActivity.mDatas.size() > 20) {
                                int size = mediaVideoActivity.mDatas.size() - 1;
                                for (int i = 0; i < 20; i++) {
                                    Recorder recorder = mediaVideoActivity.mDatas.get(size--);
                                    if (recorder.filePath != null && new File(recorder.filePath).getName().replaceAll("[^0-9]", "").equals(urlTemp)) {
                                        url = "";
                                    }
                                }
                            } else if (mediaVideoActivity.mDatas != null && mediaVideoActivity.mDatas.size() < 21) {
                                for (int i = 0; i < mediaVideoActivity.mDatas.size(); i++) {
                                    Recorder recorder = mediaVideoActivity.mDatas.get(i);
                                    if (recorder.filePath != null && new File(recorder.filePath).getName().replaceAll("[^0-9]", "").equals(urlTemp)) {
                                        url = "";
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(url)) {
                                Recorder recorder = new Recorder();
                                recorder.imag = mListJson.getString("img");
                                if ("http://chat.example:89/app/userimg/kid.png".equals(recorder.imag) || "http://chat.example:89/app/userimg/user.png".equals(recorder.imag)) {
                                    recorder.imag = "";
                                }
                                recorder.nick = mListJson.getString("nick");
                                recorder.fromuser = mListJson.getString("fromuser");
                                mediaVideoActivity.mhashMap.put(url, recorder);
                                Recorder recorder1 = RecorderDao.getInfoDao().queryFenceInfos3(recorder.fromuser);
                                if (recorder1 != null && (!recorder.imag.equals(recorder1.imag) || !recorder.nick.equals(recorder1.nick))) {
                                    RecorderDao.getInfoDao().updateRecorder3(recorder, recorder.fromuser);
                                    for (Recorder recorder2 : mediaVideoActivity.mDatas) {
                                        if (recorder.fromuser.equals(recorder2.fromuser)) {
                                            LogUtils.e("相同的");
                                            recorder2.imag = recorder.imag;
                                            recorder2.nick = recorder.nick;
                                        }
                                    }
                                    mediaVideoActivity.mAdapter.notifyDataSetChanged();
                                }
                                mediaVideoActivity.getVoiceMessage(url);
                            }
                        } else if("C22bd".equals(cmd)){
                            String text = mListJson.getString("text");
                            if (TextUtils.isEmpty(text)) {
                                return;
                            }
                            Recorder recorder = new Recorder();
                            recorder.imag = mListJson.getString("img");
                            recorder.nick = mListJson.getString("nick");
                            recorder.fromuser = mListJson.getString("fromuser");
                            recorder.left_text = text;
                            recorder.noread = "1";
                            recorder.mCurrentTime = CurrentTime.getCurrentTime();
                            Recorder recorder1 = RecorderDao.getInfoDao().queryFenceInfos3(recorder.fromuser);
                            if (recorder1 != null && (!recorder.imag.equals(recorder1.imag) || !recorder.nick.equals(recorder1.nick))) {
                                RecorderDao.getInfoDao().updateRecorder3(recorder, recorder.fromuser);
                                for (Recorder recorder2 : mediaVideoActivity.mDatas) {
                                    if (recorder.fromuser.equals(recorder2.fromuser)) {
                                        LogUtils.e("相同的");
                                        recorder2.imag = recorder.imag;
                                        recorder2.nick = recorder.nick;
                                    }
                                }
                            }
                            if (RecorderDao.getInfoDao().insertRecorder(recorder, mediaVideoActivity.mUserid) != -1) {
                                mediaVideoActivity.mDatas.add(recorder);
                                mediaVideoActivity.mAdapter.notifyDataSetChanged();
                                mediaVideoActivity.mListView.setSelection(mediaVideoActivity.mDatas.size() - 1);
                            }
                        }else if("C83".equals(cmd)){

                            LogUtils.e("C83="+mListJson.toString());
                            Recorder recorder = new Recorder();
                            // A C83 row is type "1" with the vcode in left_text and the rollcode
                            // as sender; the list's item click passes that left_text to the
                            // adapter.
                            recorder.left_text = mListJson.getString("vcode");
                            recorder.type="1";
                            recorder.imag = mListJson.getString("img");
                            recorder.nick = mListJson.getString("nick");
                            recorder.fromuser = mListJson.getString("rollcode");
                            recorder.mCurrentTime = CurrentTime.getCurrentTime();

                            Recorder recorder1 = RecorderDao.getInfoDao().queryFenceInfos3(recorder.fromuser);
                            if (recorder1 != null && (!recorder.imag.equals(recorder1.imag) || !recorder.nick.equals(recorder1.nick))) {
                                RecorderDao.getInfoDao().updateRecorder3(recorder, recorder.fromuser);
                                for (Recorder recorder2 : mediaVideoActivity.mDatas) {
                                    if (recorder.fromuser.equals(recorder2.fromuser)) {
                                        LogUtils.e("相同的");
                                        recorder2.imag = recorder.imag;
                                        recorder2.nick = recorder.nick;
                                    }
                                }
                            }
                            if (RecorderDao.getInfoDao().insertRecorder(recorder, mediaVideoActivity.mUserid) != -1) {
                                mediaVideoActivity.mDatas.add(recorder);
                                mediaVideoActivity.mAdapter.notifyDataSetChanged();
                                mediaVideoActivity.mListView.setSelection(mediaVideoActivity.mDatas.size() - 1);

                            }
                            // The PauseEvent with the vcode is posted on EventBus even when the DB
                            // insert fails.
                            PauseEvent pauseEvent = new PauseEvent();
                            pauseEvent.vcode = recorder.left_text;
                            LogUtils.e("====PauseEvent=====");
                            EventBus.getDefault().post(pauseEvent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:

                    mediaVideoActivity.setTitle("连接中");
                    mediaVideoActivity.setIvTitle(R.drawable.chat_rotate_drawable);
                    break;
                case 3:
                    mediaVideoActivity.setTitle("连接成功");
                    mediaVideoActivity.setIvTitle(R.drawable.icon_connectsuccess);
                    // State 3 queues what 4 one second later, which swaps only the title text and
                    // keeps the success icon.
                    Message msg1 = new Message();
                    msg1.what = 4;
                    sendMessageDelayed(msg1, 1000);
                    break;
                case 4:
                    mediaVideoActivity.setTitle("家庭圈");
                    break;
                case 5:
                    mediaVideoActivity.setTitle("离线");
                    mediaVideoActivity.setIvTitle(R.drawable.icon_connecterror);
                    break;
                default:
            }
        }

    }

    /**
     * Animation the scroll listener restarts on the playing downloaded row.
     */
    private AnimationDrawable anim = null;
    private HttpSocket httpSocket = null;
    /**
     * Built with the activity object, holding it weakly; onDestroy clears its queued messages.
     */
    private Handler sockHandler = new SockHandler(this);

    /**
     * Maps a voice download URL to the sender row built when the message arrived; SaveOKCallBack
     * reads it when the download completes.
     */
    private HashMap<String, Recorder> mhashMap = new HashMap<>();
    String pcode;

    private static Boolean enFFmpeg = true;

    private void showKeyboard() {
        // Does nothing before onCreate assigns editText; otherwise makes the field focusable,
        // focuses it and asks the input method to show.
        if (editText != null) {
            //设置可获得焦点
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            //请求获得焦点
            editText.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    }

    private void closeKeyboard() {
        // peekDecorView gives null before the window's decor exists, and then nothing is hidden.
        View view = getWindow().peekDecorView();//一个窗口中，始终只有一个顶级DecorView对象
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void setPermissions() {
        // Asks for the record-audio permission; denial shows an error toast and granting does
        // nothing more.
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.RECORD_AUDIO),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        ToastUtils.showError("缺少录音权限,无法录制语音!");
                    }
                });

    }

    /**
     * Has no body; onCreate calls it right after initLayout.
     */
    private void initData() {
    }
}
