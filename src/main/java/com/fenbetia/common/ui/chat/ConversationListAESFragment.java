/*
 * Runs a chat screen that lists stored voice and text messages for the logged-in user and lets the
 * user send new ones, either by recording a clip with AudioRecorderButton or by typing into
 * editText. Outgoing messages go through HttpUtils2, and okCallBackMsg saves each result through
 * RecorderDao and appends it to mDatas, which backs mAdapter. Incoming messages reach the screen
 * in two ways: HttpSocket posts plain JSON to SockHandler, and the SocketClientThread started by
 * test() delivers AES-wrapped JSON that dealSocketData decrypts. Both paths record the sender in
 * mhashMap under the clip URL before getVoiceMessage downloads it, because SaveOKCallBack and the
 * FFmpeg amr-to-mp3 queue read that entry back when the file is ready. A multi-select mode entered
 * from the adapter lets the user select entries and delete them.
 */
package com.fenbetia.common.ui.chat;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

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
 * Activity behind the chat screen. Every path that adds or removes entries in mDatas calls
 * mAdapter.notifyDataSetChanged afterwards and, after adding, scrolls to the last row.
 */
public class ConversationListAESFragment extends BaseActivity {

    /**
     * Static so the static nested ffmpegHandler can log under the same tag.
     */
    static String TAG = "UserCenterFragment";
    private ListView mListView;

    //定义数据
    private List<Recorder> mDatas = new ArrayList<>();
    /**
     * Backs mListView with mDatas. Its MODE, mPlayingPosition and left_mAnimView fields are read
     * directly by the list listeners below.
     */
    private AudioRecorderAdapter mAdapter;
    private AudioRecorderButton mAudioRecorderButton;
    private TextView mAll;
    //删除的TextView
    private TextView mDel_tv;
    private boolean flag = false;
    //当前的时间
    public String currentTimeString = "";
    //发送消息的点击
    private TextView send;
    private InetAddress iaIP = null;
    byte[] packetbuf = new byte[4096];
    //TEXT端口地址
    private String VIDEO_IP_ADDRESS = ControlUtils.getInstance().VIDEO_IP_ADDRESS;
    /**
     * The address and port are copied from ControlUtils once, when the activity is constructed.
     * Both the HttpSocket built in initLayout and every SocketClientThread built in test() use
     * these copies.
     */
    private int PUB_PORT = ControlUtils.getInstance().PUB_PORT;
    private DatagramSocket dscmd = null;
    //文字输入框
    private EditText editText;
    //用户id
    private String mUserid = "10";
    private RotateDrawable mDrawable;
    //切换语音和文字的图标
    private ImageView change_icon;
    //是否是显示按钮还是文字的标志
    private Boolean sound_mode = true;
    //切换的布局
    private View topView;
    /**
     * Rejects a whole inserted chunk if it holds any character outside the allowed set: ASCII
     * letters and digits, the listed full-width and ASCII punctuation, spaces, underscore and the
     * CJK range U+4E00 to U+9FA5. Returning null keeps the input as typed, and returning "" drops
     * all of it. For example, pasting "hi!" inserts nothing, because the ASCII '!' is not in the
     * set (only the full-width ！ is).
     */
    InputFilter inputFilter = new InputFilter() {
        // The character class is negated, so find() succeeds at the first disallowed character
        // anywhere in the source, not just in start..end.
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9，。；：“”‘’（）！？,.?;''  \\u4E00-\\u9FA5_]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            Matcher matcher = pattern.matcher(source);
            if (!matcher.find()) {
                return null;
            } else {
                return "";
            }
        }
    };
    /**
     * Holds the length of the most recent recording. okCallBackMsg reads seconds_s to build the
     * voice Recorder on both success and failure, so the value always belongs to the latest
     * finished clip.
     */
    float seconds_s = 0;
    String FilePath_s = null;
    //全选
    private boolean mAllSelect;


    /**
     * Order matters here: pcode and mUserid must be read before initLayout, because the recorder
     * listener checks pcode and both the adapter and the history query use mUserid. initLayout
     * must also run before the sound_mode block, because that block uses change_icon, which
     * initLayout looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_chat_neterror_item);
        tcontext = this;
        setTitle(getString(R.string.home_group));
        setBack();
        BaiduUtils baidu = new BaiduUtils();
        baidu.bindBaiDu();

        // If the binary can't load, enFFmpeg becomes false, and downloaded amr clips are then
        // measured directly by MediaPlayer instead of being queued for conversion.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
        send = (TextView) findViewById(R.id.send);
        send.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.edit_text);
        // The character filter runs before the 200-character LengthFilter. onClick checks the same
        // 200 limit again on the trimmed text.
        editText.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(200)});
        // Read once here. The recorder listener refuses to send while it is null, empty or "0".
        // getCallback stores a new value in Sp but assigns it to a local variable of the same
        // name, so this field keeps its earlier value.
        pcode = Sp.getString("pincode", null);
        mUserid = PreferenceUtil.getUserid(mContext);
        initLayout();
        initData();
        // sound_mode starts as true, so the screen opens with the record button shown and the
        // keyboard closed. The touch listener on change_icon and setMoreMode(false) apply the same
        // two layouts.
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
        // When Config.ENSENDTEXT is false, the text input and the mode switch stay hidden whatever
        // sound_mode says. setMoreMode(false) applies this rule again after multi-select ends.
        if (!Config.ENSENDTEXT) {
            change_icon.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            send.setVisibility(View.GONE);
        }
    }

    /**
     * Playback through MediaManage follows the activity lifecycle: it pauses here and resumes in
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MediaManage.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaManage.resume();
    }

    private static final String LOGINREQUEST = "login_request222";

    /**
     * Looks up the views, attaches the adapter callbacks, loads stored history on a worker thread
     * and starts the HttpSocket once. change_icon is looked up near the end of this method, so
     * nothing that runs before that point may use it.
     */
    private void initLayout() {
        mAll = (TextView) findViewById(R.id.right_tv);
        mAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label shows what the next tap will do. When everything is already selected,
                // it switches back to the select-all text, then the flag flips and every entry's
                // check copies the new value.
                if (mAllSelect) {
                    mAll.setText(StringMatchesUtils.getString(R.string.all));
                } else {
                    mAll.setText(StringMatchesUtils.getString(R.string.all_no_select));
                }
                mAllSelect = !mAllSelect;
                for (int i = 0; i < mDatas.size(); i++) {
                    Recorder recorder = mDatas.get(i);
                    recorder.check = mAllSelect;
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
            public void onClick(View view) {
                delRecorder();
            }
        });
        // Runs when a recording ends. It validates the file and the bound code, then sends the
        // clip. The send result comes back through okCallBackMsg under TAG_CHAT.
        mAudioRecorderButton.setAudioFinishRecorderListenter(new AudioRecorderButton.AudioFinishRecorderListenter() {
            @Override
            public void onFinish(float seconds, String FilePath) {
                // An empty path means no file was produced, so nothing is sent or saved.
                if (TextUtils.isEmpty(FilePath)) return;
                if (!flag) {
                    flag = true;
                }
                // okCallBackMsg reads seconds_s later to build the Recorder, so it must be stored
                // before sendVoiceMessage is called.
                seconds_s = seconds;
                FilePath_s = FilePath;
                // Blocks the calling thread for one second before the file-existence check. An
                // interrupt is ignored and the check still runs.
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                final File file = new File(FilePath);
                if (!file.exists()) {
                    MessageUtil.showMessage(ConversationListAESFragment.this, R.string.record_fail);
                    return;
                }
                // Without a bound code the clip is deleted from disk and never sent, so no
                // Recorder is created for it.
                if (pcode == null || pcode.equals("") || pcode.equals("0")) {
                    MessageUtil.showMessage(ConversationListAESFragment.this, R.string.un_binding_chat);
                    file.delete();
                    return;
                }
                sendVoiceMessage(FilePath);
            }

            // When the recorder becomes ready while a list item is playing, playSound is called
            // again for that same position with a null view.
            @Override
            public void prepared() {
                if (mAdapter.mPlayingPosition != -1) {
                    mAdapter.playSound(mAdapter.mPlayingPosition, null);
                }
            }
        });

        LogUtils.e(mDatas.toString());
        // The adapter receives mUserid here, so onCreate must set mUserid before initLayout runs.
        mAdapter = new AudioRecorderAdapter(this, mDatas, mUserid);
        mAdapter.setCopyListener(new AudioRecorderAdapter.CopyListener() {
            @Override
            public void CopyRecorder(int position) {
                Recorder remove = mDatas.get(position);
                // Only text entries can be copied; any entry with a file path returns here. The
                // incoming left_text is preferred, and the sent right_text is used only when
                // left_text is empty.
                if (!TextUtils.isEmpty(remove.getFilePath())) return;
                if (!TextUtils.isEmpty(remove.left_text)) {
                    insertText(editText, remove.left_text);
                } else {
                    insertText(editText, remove.right_text);
                }
            }
        });
        // The adapter calls this to enter multi-select. The item that triggered it is pre-checked
        // before setMoreMode(true) refreshes the list.
        mAdapter.setMoreModeListener(new AudioRecorderAdapter.ModeListener() {
            @Override
            public void moreMode(int position) {
                mDatas.get(position).check = true;
                setMoreMode(true);
            }
        });
        // Both overloads ask for confirmation in a non-cancelable dialog. The file version resends
        // through sendVoiceMessage2Restart. The text version calls sendtext with type "1", where a
        // normal send passes "0", and okCallBackMsg then branches on the request's isresend field.
        mAdapter.setRestartListener(new AudioRecorderAdapter.RestartSend() {
            @Override
            public void send(final String filepath) {
                showAlertDialog(StringMatchesUtils.getString(R.string.msg_send_fail), StringMatchesUtils.getString(R.string.if_again_send_msg), StringMatchesUtils.getString(R.string.cancel), StringMatchesUtils.getString(R.string.again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendVoiceMessage2Restart(filepath);
                    }
                });
            }

            @Override
            public void send(final String text, final String time) {
                showAlertDialog(StringMatchesUtils.getString(R.string.msg_send_fail), StringMatchesUtils.getString(R.string.if_again_send_msg), StringMatchesUtils.getString(R.string.cancel), StringMatchesUtils.getString(R.string.again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendtext(text, time, "1");
                    }
                });
            }
        });
//设置item的点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In the "更多" mode set by setMoreMode(true), a tap toggles that row's check.
                // Otherwise only rows of type "1", which the C83 branch of SockHandler creates
                // with the vcode in left_text, react to a tap.
                if (mAdapter.MODE.equals("更多")) {
                    mDatas.get(position).check = !mDatas.get(position).check;
                    mAdapter.notifyDataSetChanged();
                } else {
                    //点击item的播放
                    Recorder item = mDatas.get(position);
                    if ("1".equals(item.type)) {
                        mAdapter.getVideoinfo(item.left_text);

                    }
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                // Runs only when the first visible row changes. Then, if the last visible row is
                // the clip currently playing and its path contains "bb", the left-side animation
                // is restarted. GenerateFileName prefixes every downloaded clip with "bb_", so
                // this test matches received clips.
                if (mFirstVisibleItem != firstVisibleItem) {
                    mFirstVisibleItem = firstVisibleItem;
                    int lastVisiblePosition = mListView.getLastVisiblePosition();
                    // getLastVisiblePosition returns -1 (AdapterView.INVALID_POSITION) before the
                    // list has laid out any rows.
                    if (lastVisiblePosition < 0) {
                        return;
                    }
                    if ((mDatas.get(lastVisiblePosition).filePath != null) && (mAdapter.mPlayingPosition == lastVisiblePosition) && (mDatas.get(lastVisiblePosition).filePath.contains("bb"))) {

                        anim = (AnimationDrawable) mAdapter.left_mAnimView.getBackground();
                        anim.start();
                    }
                }
            }
        });
        // The database query runs on a single worker thread, and the results are added to mDatas
        // on the UI thread, followed by a jump to the last row. Calling shutdown right after
        // submit lets the queued task finish and then ends the thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final List<Recorder> datas = RecorderDao.getInfoDao().queryFenceInfos(mUserid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDatas.addAll(datas);
                        LogUtils.e("数据的条数" + mDatas.size());
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mAdapter.getCount() - 1);
                    }
                });
            }
        });
        executorService.shutdown();
        // Created at most once per activity. Its messages arrive at sockHandler, and onDestroy
        // interrupts it.
        if (httpSocket == null) {
            httpSocket = new HttpSocket(getApplicationContext(), sockHandler);
            httpSocket.setAddressAndPort(VIDEO_IP_ADDRESS, PUB_PORT);
            httpSocket.registerReceiver();
            httpSocket.start();
        }
        change_icon = (ImageView) findViewById(R.id.change_icon);
        // Pressing darkens the icon by 80 per colour channel, and lifting or cancelling restores
        // it. Lifting also swaps between the recorder layout and the text layout and flips
        // sound_mode. Returning true consumes every event, so no click listener on the icon would
        // ever fire.
        change_icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN://手指按下
                        changeLight(change_icon, -80);
                        break;


                    case MotionEvent.ACTION_CANCEL: //控件消耗事件流
                        changeLight(change_icon, 0);
                        break;
                    case MotionEvent.ACTION_UP://手指抬起
                        changeLight(change_icon, 0);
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
                }
                return true;
            }
        });
    }

    private int getEditTextCursorIndex(EditText mEditText) {

        /** 取得光标位置 */
        return mEditText.getSelectionStart();
    }

    /**
     * Puts mText on the system clipboard only; the EditText argument is not read or changed.
     */
    private void insertText(EditText mEditText, String mText) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setText(mText);
    }

    /**
     * @param imageView      需要更改效果的View
     * @param brightness     变化的亮度
     */
    private void changeLight(ImageView imageView, int brightness) {

        // The fifth column adds brightness to R, G and B and leaves alpha unchanged, with results
        // clamped to 0..255. With -80, a pixel (200, 150, 100) becomes (120, 70, 20), and 0 gives
        // the identity matrix.
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});
        imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));

    }

    /**
     * true enters multi-select: the inputs are hidden, the delete and select-all labels appear,
     * and an open keyboard is dismissed. false restores the input layout that sound_mode selects,
     * clears every check and applies the ENSENDTEXT rule again.
     */
    private void setMoreMode(boolean show) {
        mAdapter.setMode(show ? "更多" : "默认");
        mAudioRecorderButton.setVisibility(show ? View.GONE : View.VISIBLE);
        mDel_tv.setVisibility(show ? View.VISIBLE : View.GONE);
        mAll.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            change_icon.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            send.setVisibility(View.GONE);
            // Dismisses an open keyboard by injecting a key event rather than through
            // InputMethodManager.
            if (isSoftShowing()) {
                simulateKeyByCommand(4);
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
            for (int i = 0; i < mDatas.size(); i++) {
                Recorder recorder = mDatas.get(i);
                recorder.check = false;
            }
            if (!Config.ENSENDTEXT) {
                change_icon.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                send.setVisibility(View.GONE);
            }


        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 模拟按键输入
     */
    public static void simulateKeyByCommand(int keyCode) {
        // Runs the shell command "input keyevent <code>". Key code 4 is KeyEvent.KEYCODE_BACK. An
        // IOException is swallowed, so a failed command leaves the keyboard as it was.
        try {
            String command = "input keyevent " + keyCode;   // 输入命令
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
        }
    }

    //判断软件盘是否打开
    private boolean isSoftShowing() {
        //获取当屏幕内容的高度
        int screenHeight = this.getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The keyboard counts as open when the visible frame ends above two thirds of the decor
        // height. With a 1920-pixel decor the threshold is 1280, so a visible bottom of 1100
        // returns true.
        return screenHeight * 2 / 3 > rect.bottom;
    }

    String pcode;
    private Context tcontext;

    /**
     * Handles the back button and the send label. The text is trimmed, and the field is cleared
     * before any check, so rejected text does not stay in the box.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.send) {
            String trim = editText.getText().toString().trim();
            editText.setText("");
            if (TextUtils.isEmpty(trim)) {
                MessageUtil.showMessage(this, R.string.text_empty);
                return;
            }
            // Text that checkIsSymbol flags gets the same message as empty text and is not sent.
            if (MyUtils.checkIsSymbol(trim)) {
                MessageUtil.showMessage(this, R.string.text_empty);
                return;
            }
            if (trim.length() > 200) {
                MessageUtil.showMessage(this, R.string.too_long_input);
                return;
            }

            // The current time string is sent with the text. okCallBackMsg later reads a "time"
            // field from the request and matches resends by comparing it with mCurrentTime.
            String dqdq = CurrentTime.getCurrentTime();
            sendtext(trim, dqdq, "0");
        }
    }

    private String text;
    private String time;

    /**
     * The response is handled by okCallBackMsg under TAG_TEXT. type is "0" for a new message and
     * "1" for a resend from the adapter.
     */
    private void sendtext(String trim, final String dqdq, String type) {
        this.text = trim;
        this.time = dqdq;
        HttpUtils2.sendText(this, trim, dqdq, type, TAG_TEXT, okCallBackMsg);


    }

    private String mUserid1;

    /**
     * While multi-select is showing, back only leaves that mode. Otherwise the activity finishes
     * with the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        if (mDel_tv.getVisibility() == View.VISIBLE) {
            setMoreMode(false);
            return;
        }
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only REQUECT_CODE_SDCARD is handled. A denial just shows a toast, and grantResults[0] is
        // read without a length check.
        if (requestCode == REQUECT_CODE_SDCARD) {
            boolean isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Log.i("chat_perm", "onRequestPermissionsResult granted=" + isGranted);
            if (!isGranted) {
                Toast.makeText(this, StringMatchesUtils.getString(R.string.record_forbid), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static final int REQUECT_CODE_SDCARD = 2;
    private static final String TAG_TEXT = "textwith";
    /**
     * TAG_CHAT and GETVOICEMESSAGE hold the same string. So in SaveOKCallBack the TAG_CHAT
     * comparison also matches downloads started under GETVOICEMESSAGE, and onDestroy's
     * cancelTag(TAG_CHAT) uses that same string.
     */
    private static final String TAG_CHAT = "chatwith";
    private static final String GETVOICEMESSAGE = "chatwith";
    private HttpSocket httpSocket;


    public void sendVoiceMessage(String filePath) {
        HttpUtils2.sendVoiceMessage(filePath, this, TAG_CHAT, okCallBackMsg);
    }


    /**
     * Handles downloads started by getVoiceMessage. Each finished file is measured and inserted as
     * a received voice entry, using the sender Recorder stored in mhashMap under the download URL.
     */
    OkHttpUtils2.OkCallBack SaveOKCallBack = new OkHttpUtils2.OkCallBack() {
        @Override
        public void onResponse(Object response, Object tag) {
            if (response != null) {
                if (tag.toString().equals(GETVOICEMESSAGE)) {

                }
            }
        }

        @Override
        public void onResponse(Call call, Response response, Object tag) {
            if (response != null) {
                LogUtils.e(response.toString() + "==" + tag.toString());
                if (tag.toString().equals(TAG_CHAT)) {
                    // The file name is rebuilt from the request URL with GenerateFileName, the
                    // same way getVoiceMessage named the download target, so file points at the
                    // downloaded clip.
                    String url = response.request().url().toString();
                    String name = GenerateFileName(url);
                    File file = new File(getFilesDir(), name);
                    currentTimeString = CurrentTime.getCurrentTime();
                    LogUtils.e("文件路径" + file.getAbsolutePath());
                    LogUtils.e("文件是否存在" + file.exists());
                    final ExoPlayDuration exoPlayDuration = new ExoPlayDuration();
                    exoPlayDuration.file = file;
                    exoPlayDuration.url = url;
                    // Senders whose fromuser is all digits (or empty) are measured through
                    // ExoPlayInstance; any other sender goes through the amr/MediaPlayer path.
                    // mhashMap.get depends on the entry put by SockHandler or dealSocketData under
                    // exactly this URL string.
                    boolean matches = Pattern.matches("^[0-9]*$", mhashMap.get(exoPlayDuration.url).fromuser);
                    LogUtils.e(matches + "正则结果" + mhashMap.get(exoPlayDuration.url).fromuser);

                    if (!matches) {
                        try {
                            if (!TextUtils.isEmpty(url)) {
                                // amr clips are queued for conversion while FFmpeg is available.
                                // Only the add that makes the queue size 1 starts amr2mp3; later
                                // adds wait, because each conversion result removes the head and
                                // starts the next. For example, two URLs arriving together give
                                // sizes 1 (start) and 2 (wait).
                                if (url.endsWith("amr") && enFFmpeg) {
                                    arrayList_ffmpeg.add(url);
                                    if (arrayList_ffmpeg.size() == 1) {
                                        amr2mp3();
                                    }
                                    return;
                                }
                            }
                            // Non-amr clips, or any clip once FFmpeg is unavailable, are measured
                            // by MediaPlayer and stored at once.
                            myMediaplay(exoPlayDuration);
                            time(exoPlayDuration);
                        } catch (Exception e) {
                            // Any failure while measuring, such as MediaPlayer.create returning
                            // null for an unreadable file, falls back to the conversion queue when
                            // FFmpeg is available. Only without FFmpeg is the clip reported as
                            // unparsable.
                            if (enFFmpeg) {
                                arrayList_ffmpeg.add(url);
                                if (arrayList_ffmpeg.size() == 1) {
                                    amr2mp3();
                                }
                                return;
                            }
                            ToastUtils.showError("音频解析失败.");
                            e.printStackTrace();
                        }

                    } else {
                        ExoPlayInstance.getInstance().getDuration(exoPlayDuration, new ExoPlayInstance.onDurationListener() {
                            @Override
                            public void duration(ExoPlayDuration exoPlayDuration) {
                                try {
                                    LogUtils.e("exoPlayDuration" + exoPlayDuration.duration);
                                    // A non-positive ExoPlayer duration is replaced by a
                                    // MediaPlayer measurement before the entry is stored.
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

        // MediaPlayer.create prepares the file synchronously; the duration is read in milliseconds
        // and the player is released right away.
        private void myMediaplay(ExoPlayDuration exoPlayDuration) {
            MediaPlayer instance = MediaPlayer.create(WifiApplication.getInstance(), Uri.fromFile(exoPlayDuration.file));
            exoPlayDuration.duration = instance.getDuration();
            instance.release();
        }

        // Turns the millisecond duration into whole seconds, rounding a remainder over 500 up and
        // capping the result at 60. For example, 2500 ms gives 2, 2501 ms gives 3, and 61800 ms
        // gives 62, which is capped to 60. The entry joins mDatas only when the insert does not
        // return -1.
        private void time(ExoPlayDuration exoPlayDuration) {
            long duration = exoPlayDuration.duration;
            //时间四舍五入
            Recorder recorder = mhashMap.get(exoPlayDuration.url);
            recorder.time = duration / 1000 + (duration % 1000 > 500 ? 1 : 0);
            //最长60秒
            if (recorder.time > 60) {
                recorder.time = 60;
            }
            recorder.filePath = exoPlayDuration.file.getAbsolutePath();
            recorder.mCurrentTime = currentTimeString;
            long l1 = RecorderDao.getInfoDao().insertRecorder(recorder, mUserid);
            if (l1 != -1) {
                mDatas.add(recorder);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDatas.size() - 1);
            }
        }

        // A failed download is only logged: no Recorder is created, and the mhashMap entry for the
        // URL stays.
        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            LogUtils.e(TAG, e.toString());
        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onBefore(Request request, Object tag) {

        }
    };

    /**
     * Resends a stored clip. On success the callback's tag is used as the file path both to find
     * the database row and to match recorder1.filePath in mDatas, and both are marked "0". The
     * toast and list refresh are posted with runOnUiThread.
     */
    public void sendVoiceMessage2Restart(String filePath) {
        HttpUtils2.sendVoiceMessage2Restart(filePath, this, TAG_CHAT, new OkHttpUtils2.OkCallBack() {
            @Override
            public void onResponse(Object response, Object tag) {
            }

            @Override
            public void onResponse(Call call, Response response, Object tag) {
                Recorder recorder = RecorderDao.getInfoDao().queryFenceInfos4(tag.toString());
                if (recorder != null) {
                    recorder.send = "0";
                    RecorderDao.getInfoDao().updateRecorder4(recorder);
                    for (Recorder recorder1 : mDatas) {
                        if (!TextUtils.isEmpty(recorder1.filePath) && recorder1.filePath.equals(tag.toString())) {
                            recorder1.send = "0";
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageUtil.showMessage(ConversationListAESFragment.this, R.string.again_send_sucess);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onBefore(Request request, Object tag) {

            }

            @Override
            public void onAfter(Object tag) {

            }

            @Override
            public void onError(final Call call, Response response, Exception e, Object tag) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageUtil.showMessage(ConversationListAESFragment.this, R.string.again_send_fail);
                    }
                });
            }


        });
    }

    /**
     * Makes sure the files directory exists, then downloads url into a "bb_" file there.
     * SaveOKCallBack handles the result. An IllegalArgumentException from HttpUtils2 is printed
     * and that message is dropped.
     */
    private void getVoiceMessage(String url) {
        File path = new File(getFilesDir().toString());//新建下载路径
        if (!path.exists()) {
            path.mkdirs();
        }
        String name = GenerateFileName(url);
        GS_mp3File = new File(path, name);
        try {
            HttpUtils2.saveVoiceMessage(GS_mp3File, url, this, GETVOICEMESSAGE, SaveOKCallBack);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
    }

    File GS_mp3File;

    private FFmpeg ffmpeg;
    /**
     * Static, so it is shared by every instance. Both load-failure paths set it to false, and
     * nothing here sets it back to true, so once the binary fails to load, conversion stays off
     * for the rest of the process.
     */
    private static Boolean enFFmpeg = true;

    // load FFMpeg binary
    private void loadFFMpegBinary() {
        try {
            // Loading reports later failures through ffmpegHandler, while
            // FFmpegNotSupportedException is thrown right here; both paths disable conversion.
            ffmpeg.loadBinary(new ffmpegHandler());
        } catch (FFmpegNotSupportedException e) {
            Log.d(TAG, "loadBinary with loadBinary : ");
            enFFmpeg = false;
        }
    }

    // execute ffmpeg binary
    private void execFFmpegBinary(final String[] command) {
        // Runs one conversion for the queue head. On failure, the source amr named from the head
        // is deleted, the head is removed, an error is shown and the next URL is started. Success
        // goes to addfileToData, which advances the queue the same way. If a command is already
        // running, the exception is only logged.
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.d(TAG, "FAILED with output : " + s);

                    String name = GenerateFileName(arrayList_ffmpeg.get(0));
                    File file = new File(getFilesDir(), name);
                    if (file.exists()) {
                        file.delete();
                    }
                    int i = name.indexOf(".");
                    String tag = name.substring(0, i);
                    if (file.exists()) {
                        file.delete();
                    }
                    arrayList_ffmpeg.remove(0);
                    MessageUtil.showMessage(ConversationListAESFragment.this, R.string.frequency_error);
                    if (arrayList_ffmpeg.size() > 0) {
                        amr2mp3();
                    }
                }

                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "SUCCESS with output : " + s);
                    addfileToData();
                }

                @Override
                public void onProgress(String s) {
                    Log.d(TAG, "Started onProgress : ffmpeg " + s);
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started onStart : ffmpeg ");
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished onFinish : ffmpeg ");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException ffmpe) {
            Log.d(TAG, "FFFmpegCommandAlreadyRunningException" + command);
        }
    }

    /**
     * Static so it holds no reference to the activity. Only a load failure is handled, and it
     * turns off conversion.
     */
    static class ffmpegHandler extends LoadBinaryResponseHandler {
        @Override
        public void onFailure() {
            Log.d(TAG, "loadBinary with loadBinary : ");
            enFFmpeg = false;
        }
    }

    // 转 音频 amr --> mp3
    private void amr2mp3() {
        // Builds "-y -i <files>/bb_X.amr <files>/bb_X.mp3" for the queue head and splits it on
        // spaces into arguments. "-y" lets FFmpeg overwrite an existing target. The base name is
        // everything before the first dot, so a URL ending in "/12.amr" gives source bb_12.amr and
        // target bb_12.mp3.
        if (arrayList_ffmpeg.size() <= 0) return;
        String source_name = GenerateFileName(arrayList_ffmpeg.get(0));
        int i = source_name.indexOf(".");
        String head_str = source_name.substring(0, i);
        String target_name = head_str + ".mp3";
        LogUtils.e(getFilesDir() + "source_name=" + source_name + ",target_name=" + target_name);
        String cmd = "-y -i " + getFilesDir() + "/" + source_name +
                " " + getFilesDir() + "/" + target_name;
        String[] strCmd = cmd.split(" ");
        if (strCmd.length != 0)
            execFFmpegBinary(strCmd);
    }

    /**
     * FIFO of downloaded amr URLs waiting for conversion. Index 0 is the one being converted, and
     * each conversion result removes it before starting the next.
     */
    private ArrayList<String> arrayList_ffmpeg = new ArrayList<>();

    /**
     * Called after a successful conversion. It deletes the source amr, measures the mp3 with
     * MediaPlayer, applies the same round-and-cap rule as time(), and inserts the entry under the
     * sender stored in mhashMap for the original URL. Whether or not measuring fails, the head is
     * removed and the next conversion starts.
     */
    private void addfileToData() {
        if (arrayList_ffmpeg.size() <= 0) return;
        String name = GenerateFileName(arrayList_ffmpeg.get(0));
        File file = new File(getFilesDir(), name);
        if (file.exists()) {
            file.delete();
        }

        int i = name.indexOf(".");
        String tag = name.substring(0, i);
        try {


            File file2 = new File(getFilesDir(), tag + ".mp3");

            currentTimeString = CurrentTime.getCurrentTime();
            LogUtils.e("文件路径" + file2.getAbsolutePath());
            LogUtils.e("文件是否存在" + file2.exists());

            //转换为mp3后的文件
            final MediaPlayer instance;
            instance = MediaPlayer.create(WifiApplication.getInstance(), Uri.fromFile(file2));
            int duration = instance.getDuration();
            instance.release();
            LogUtils.e("录音时间" + duration + file2.getAbsolutePath());

            //时间四舍五入
            Recorder recorder = mhashMap.get(arrayList_ffmpeg.get(0));
            // The remainder rounds up only above 500 ms, so 4500 ms becomes 4 seconds and 4501 ms
            // becomes 5.
            recorder.time = duration / 1000 + (duration % 1000 > 500 ? 1 : 0);
            //最长60秒
            if (recorder.time > 60) {
                recorder.time = 60;
            }
            recorder.filePath = file2.getAbsolutePath();
            recorder.mCurrentTime = currentTimeString;
            long l1 = RecorderDao.getInfoDao().insertRecorder(recorder, mUserid);
            if (l1 != -1) {
                mDatas.add(recorder);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDatas.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageUtil.showMessage(this, R.string.frequency_error);
        }

        arrayList_ffmpeg.remove(0);
        if (arrayList_ffmpeg.size() > 0) {
            amr2mp3();
        }

    }


    //  根据url生成本地文件名
    private String GenerateFileName(String strINFO) {
        // Keeps the text after the last '/' and prefixes it with "bb_", so "a/b/12.amr" becomes
        // "bb_12.amr". With no '/', lastIndexOf returns -1 and the whole string is kept.
        int i = strINFO.lastIndexOf("/");
        String file_name = strINFO.substring(i + 1);
        LogUtils.e("file_name=" + file_name);
        return "bb_" + file_name;
    }

    /**
     * Maps a clip URL to the sender Recorder built when the socket message arrived; the download
     * and conversion code reads it back. Entries are only put and read here, never removed.
     */
    private HashMap<String, Recorder> mhashMap = new HashMap<>();
    /**
     * The first visible row seen by the previous onScroll call. onScroll compares against it so
     * its work runs only when the row changes.
     */
    private int mFirstVisibleItem;

    /**
     * Builds a non-cancelable dialog whose negative button only dismisses it, so the work runs
     * only from the positive button.
     */
    private void showAlertDialog(String title, String msg, String cancle, String ok, DialogInterface.OnClickListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(ok, listener)
                .create();
        alertDialog.show();
    }

    /**
     * Casts the response to BaseResponseBean. A null bean shows the generic request error;
     * otherwise the server's message is shown.
     */
    private void showMessage(Object response) {
        BaseResponseBean bean = (BaseResponseBean) response;
        if (bean == null) {
            MessageUtil.showMessage(this, StringMatchesUtils.getString(R.string.request_error));
        } else {
            MessageUtil.showMessage(this, bean.getMessage());
        }
    }

    /**
     * Handles the results of sending a voice clip (TAG_CHAT) or a text (TAG_TEXT). On success the
     * message is saved with send "0"; on failure the onError branches save it with send "1".
     */
    OkStringResponseCallBack okCallBackMsg = new OkStringResponseCallBack() {
        @Override
        public void onResponse(String response, String tag, Response response1) {
            if (response != null) {
                LogUtils.e(response);
                ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                if (tag.equals(TAG_CHAT)) {
                    // The local path comes from the multipart request body. When the server does
                    // not answer "success", the recording is deleted and nothing is saved.
                    String file = getHttpFilePath(response1.request());
                    if (bean == null || !bean.getCode().equals("success")) {
                        new File(file).delete();
                        showMessage(bean);
                        return;
                    }
                    currentTimeString = CurrentTime.getCurrentTime();
                    LogUtils.e("真正的时间" + seconds_s);
                    //最长60秒
                    if (seconds_s > 60) {
                        // Clips reported as longer than 60 seconds are stored as 60.
                        seconds_s = 60;
                    }
                    Recorder recorder = new Recorder(seconds_s, file, currentTimeString);
                    recorder.send = "0";
                    long l = RecorderDao.getInfoDao().insertRecorder(recorder, mUserid);
                    if (l != -1) {
                        mDatas.add(recorder);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mDatas.size() - 1);
                    }
                } else if (tag.equals(TAG_TEXT)) {
                    if (bean == null || !bean.getCode().equals("success")) {
                        showMessage(bean);
                        return;
                    }
                    final String mTime = HttpUtils2.getHttpMsg(response1.request(), "time");
                    // A resend whose time matches a stored row only flips send to "0" in the
                    // database and in mDatas. If no row matches, execution falls through and a new
                    // entry is inserted.
                    if ("1".equals(HttpUtils2.getHttpMsg(response1.request(), "isresend"))) {
                        //重发
                        final Recorder info = RecorderDao.getInfoDao().queryFenceInfos5(mTime);
                        if (info != null) {
                            info.send = "0";
                            RecorderDao.getInfoDao().updateRecorder5(info);
                            for (Recorder recorder :
                                    mDatas) {
                                if (!TextUtils.isEmpty(recorder.mCurrentTime) && recorder.mCurrentTime.equals(mTime)) {
                                    recorder.send = "0";
                                }
                            }
                            MessageUtil.showMessage(ConversationListAESFragment.this, R.string.again_send_sucess);
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    Recorder recorder = new Recorder();
                    // The stored text is the server's message field from the response, not the
                    // local trimmed input.
                    recorder.right_text = bean.message;
                    recorder.mCurrentTime = mTime;
                    recorder.send = "0";
                    long l1 = RecorderDao.getInfoDao().insertRecorder(recorder, mUserid);
                    LogUtils.e("时间" + mTime);
                    if (l1 != -1) {
                        mDatas.add(recorder);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mDatas.size() - 1);
                    }
                }
            }

        }


        // A failed voice send is still saved with send "1", so it appears in the list with its
        // file. A failed text is saved only when it was not itself a resend, because a resend
        // already has its row.
        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            if (tag.toString().equals(TAG_CHAT)) {
                LogUtils.e(e.toString());

                MessageUtil.showMessage(ConversationListAESFragment.this, R.string.send_fail);
                currentTimeString = CurrentTime.getCurrentTime();

                if (seconds_s > 60) {
                    seconds_s = 60;
                }
                // getHttpFilePath throws UnknownError unless the request body is multipart with a
                // MyRequestBody part.
                Recorder recorder = new Recorder(seconds_s, getHttpFilePath(call.request()), currentTimeString);
                recorder.send = "1";
                long l = RecorderDao.getInfoDao().insertRecorder(recorder, mUserid);
                if (l != -1) {
                    mDatas.add(recorder);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mDatas.size() - 1);
                } else {
                    //可能是存储异常
                    MessageUtil.showMessage(ConversationListAESFragment.this, "消息发送失败,并且保存失败");
                }
            } else if (tag.toString().equals(TAG_TEXT)) {
                MessageUtil.showMessage(ConversationListAESFragment.this, R.string.send_fail);

                final String time = HttpUtils2.getHttpMsg(call.request(), "time");
                if (!"1".equals(HttpUtils2.getHttpMsg(call.request(), "isresend"))) {
                    Recorder recorder = new Recorder();
                    recorder.right_text = HttpUtils2.getHttpMsg(call.request(), "text");
                    recorder.mCurrentTime = time;
                    recorder.send = "1";
                    long l1 = RecorderDao.getInfoDao().insertRecorder(recorder, mUserid);
                    if (l1 != -1) {
                        mDatas.add(recorder);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mDatas.size() - 1);
                    } else {
                        //可能是存储异常
                        MessageUtil.showMessage(ConversationListAESFragment.this, "消息发送失败,并且保存失败");
                    }
                } else {
                    MessageUtil.showMessage(ConversationListAESFragment.this, "消息重发送失败.");
                }


            }
        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {

        }

        @Override
        public void onResponse(Call call, Response response, Object tag) {

        }
    };


    /**
     * Releases playback and the recorder listener, stops both socket sources, and cancels pending
     * requests tagged with the chat string.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.del_next();
        }
        if (mAudioRecorderButton != null)
            mAudioRecorderButton.remoreAudioStateListenter();
        // Clearing the handler drops any queued status messages, including the delayed message 4
        // sent after a successful connection.
        if(httpSocket!=null){
            httpSocket.interrupt_thread();
            sockHandler.removeCallbacksAndMessages(null);
        }
        MediaManage.release();
        if (mSocketClientThread != null) {
            // Without reconnecting, stopThread closes the socket and unregisters the network receiver.
            mSocketClientThread.setReConnect(false);
            mSocketClientThread.stopThread();
        }
        // GETVOICEMESSAGE holds the same string, so this call uses the same tag as in-flight
        // downloads.
        OkHttpUtils2.getInstance().cancelTag(TAG_CHAT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Deletes every checked entry: entries with a file lose the file and the row keyed by path
     * (type 0), and text entries lose the row keyed by time (type 1). Multi-select mode is not
     * left here.
     */
    private void delRecorder() {

        for (int i = 0; i < mDatas.size(); i++) {
            Recorder recorder = mDatas.get(i);
            if (recorder.check) {
                if (!TextUtils.isEmpty(recorder.getFilePath())) {
                    File file = new File(recorder.getFilePath());
                    if (file.exists()) {
                        file.delete();
                    }
                    RecorderDao.getInfoDao().deleteRecorder(0, recorder.getFilePath());
                    // Stepping i back after remove keeps the element that shifts into slot i from
                    // being skipped. For [A✓, B✓, C], removing A at i=0 sets i to -1, and the
                    // loop's increment returns to 0, where B is checked.
                    mDatas.remove(i--);
                } else {
                    RecorderDao.getInfoDao().deleteRecorder(1, recorder.getmCurrentTime());
                    mDatas.remove(i--);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The same multi-select rule as onBackPressed. It returns without calling super, so this
        // back press only leaves that mode.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDel_tv.getVisibility() == View.VISIBLE) {
            setMoreMode(false);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns mFilepath of the first MyRequestBody part. Any other body shape throws UnknownError
     * instead of returning null.
     */
    private String getHttpFilePath(Request request) {
        RequestBody body = request.body();
        if (body instanceof MultipartBody) {
            List<MultipartBody.Part> parts = ((MultipartBody) body).parts();
            for (MultipartBody.Part part : parts) {
                RequestBody body1 = part.body();
                if (body1 instanceof MyRequestBody) {
                    MyRequestBody my = (MyRequestBody) body1;
                    return my.mFilepath;
                }
            }
            throw new UnknownError("MultipartBody 没有文件路径");
        }
        throw new UnknownError("MultipartBody 才能获取到文件路径");
    }

    /**
     * Chooses SMS login, a device-info call or a plain login, depending on the two checks. All
     * three report to the callback from getCallback.
     */
    public void login(final String pincode) {
        if (Login4Utils.isSMSlogin()) {
            Login4Utils.getSMSNetLoginInfo2DeviceInfo(pincode, getCallback());
            return;
        }
        if (ControlUtils.getInstance().isSH()) {
            HttpUtils2.getinfo(WifiApplication.getInstance(), pincode, Sp.getString("account"), Sp.getString("password"), getCallback());
            return;
        }
        HttpUtils2.login(WifiApplication.getInstance(), pincode, Sp.getString("account"), Sp.getString("password"), getCallback());
    }

    /**
     * A response that fails to parse or is not "success" clears the user id and sends the user
     * back to the login screen. A good one stores the user id and code, then either opens the home
     * screen when there is no code or starts the socket in test(). A null response or a network
     * error also calls test() with whatever user id is already stored.
     */
    private OkHttpUtils2.OkCallBack getCallback() {
        return new OkHttpUtils2.OkCallBack() {
            @Override
            public void onResponse(Object response, Object tag) {
                if (response != null) {
                    LogUtils.e(response.toString());
                    ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (bean == null || !bean.getCode().equals("success")) {
                        Sp.setUserId("0");
                        MessageUtil.showMessage(getApplicationContext(), StringMatchesUtils.getString(R.string.again_login));
                        MyApplication.getInstance().exitActivity();
                        Intent intent = JumpActivityUtil.jumpLoginActivity(WifiApplication.getInstance());
                        // The intent is started from the application context, which requires
                        // FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP removes activities above an existing
                        // login screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        WifiApplication.getInstance().startActivity(intent);
                        return;
                    }
                    Sp.setUserId(bean.getUserid());
                    String pcode = bean.getPcode();
                    Sp.setPincode(pcode);
                    if (pcode == null || "0".equals(pcode) || pcode.equals("")) {
                        startActivity(JumpActivityUtil.jumpHomeActivity(mContext));
                        finish();
                    } else {
                        test();
                    }
                    // The same key that onCreate reads into pcode.
                    Sp.setString("pincode", bean.pcode);
                } else {
                    test();
                }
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

            @Override
            public void onError(Call call, Response response, Exception e, Object tag) {
                test();
            }
        };
    }

    /**
     * Builds a fresh SocketClientThread for the stored user id, with the AES-wrapped heartbeat
     * from getStart3. On connect, init sends the validate message, waits two seconds and then
     * sends the C01 message.
     */
    private void test() {
        mUserid1 = Sp.getString("userId", null);
        // A repeated login replaces the socket of the one before.
        if (mSocketClientThread != null) {
            mSocketClientThread.setReConnect(false);
            mSocketClientThread.stopThread();
        }
        mSocketClientThread = new SocketClientThread(VIDEO_IP_ADDRESS, PUB_PORT);
        mSocketClientThread.setHeart(ControlUtils.getInstance().mIsHeart);
        mSocketClientThread.setsHeartData(getStart3(mUserid1));
        mSocketClientThread.setClientLience(new SocketClientLience() {
            @Override
            public void init() {
                String array = getStart1(mUserid1);
                mSocketClientThread.sendMsg(array);
                // Blocks the thread running init for two seconds between the validate message and
                // the C01 message.
                SystemClock.sleep(2000);
                String mLoginMsg = getStart2(mUserid1);
                mSocketClientThread.sendMsg(mLoginMsg);
            }

            @Override
            public void successMessage(String mMessage) {
                LogUtils.e("收到的数据" + mMessage);
                // Each received message is sent straight back over the socket first, then parsed
                // on the UI thread through the shared data field.
                mSocketClientThread.sendMsg(mMessage);
                final String message = mMessage;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            data = message;
                            dealSocketData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
        mSocketClientThread.start();
        // Registered with the application context.
        mSocketClientThread.registerReceiver(WifiApplication.getInstance());
    }

    private SocketClientThread mSocketClientThread;

    /**
     * The heartbeat body is {"cmd":"hbeat","rollcode":<user id>}, wrapped by OkHttpUtils2.AES
     * before sending.
     */
    private String getStart3(String mUserid1) {
        //请求的组织
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "hbeat");
            jsonObject.put("rollcode", mUserid1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e("心跳内容" + jsonObject.toString());
        return OkHttpUtils2.AES(jsonObject).toString();
    }

    /**
     * The body is {"cmd":"C01","mac":"","rollcode":<user id>}, wrapped with OkHttpUtils2.AES; init
     * sends it second.
     */
    private String getStart2(String mUserid1) {
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("cmd", "C01");
            jsonObject1.put("mac", "");
            jsonObject1.put("rollcode", mUserid1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String array2 = OkHttpUtils2.AES(jsonObject1).toString();
        return array2;
    }

    /**
     * The body is {"id":"10000","cmd":"validate","rollcode":<user id>}, wrapped with
     * OkHttpUtils2.AES; init sends it first.
     */
    private String getStart1(String mUserid1) {
        JSONObject jsonObject = new JSONObject();
        {
            try {
                jsonObject.put("id", "10000");
                jsonObject.put("cmd", "validate");
                jsonObject.put("rollcode", mUserid1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String array = OkHttpUtils2.AES(jsonObject).toString();
        return array;
    }

    /**
     * Hands the raw message from successMessage to dealSocketData; both the write and the read
     * happen inside the same UI-thread runnable.
     */
    String data;

    /**
     * Parses a SocketClientThread message: the outer JSON's msg field is AES-decrypted into inner
     * JSON, whose cmd selects the branch. C22 leads to a clip download and C22bd to a text entry,
     * and any other cmd is ignored. A malformed payload throws JSONException to the caller.
     */
    private void dealSocketData() throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        String msg = jsonObject.getString("msg");
        String decrypt = AESOperator.getInstance().decrypt(msg);
        LogUtils.e("解密之后的数据" + decrypt);
        JSONObject jsonObject3 = new JSONObject(decrypt);
        String cmd = jsonObject3.getString("cmd");
        if (!TextUtils.isEmpty(cmd) && "C22".equals(cmd)) {
            String ip = jsonObject3.getString("url");
            // Keeps only the digits of the URL after the fixed prefix is removed. Those digits are
            // compared with the digits of each stored file name, so "x/12a3.amr" and a stored
            // "bb_12a3.mp3" both reduce to "123" and count as the same clip.
            String urlTemp = ip.replace("http://www.chat-host.example:89/chatfile/", "");
            urlTemp = urlTemp.replaceAll("[^0-9]", "");
            LogUtils.e("urlTemp" + urlTemp);
            //去除重复的某一条数据
            if (mDatas != null && mDatas.size() > 20) {
                // With more than 20 entries, only the newest 20 are checked, walking back from the
                // last index; with 20 or fewer, every entry is checked. A match clears ip, which
                // skips the download.
                int i = mDatas.size() - 1;
                //取最近的20条数据，看有没有一样的
                for (int i1 = 0; i1 < 20; i1++) {
                    Recorder recorder = mDatas.get(i--);
                    if (recorder.filePath != null) {
                        String file = new File(recorder.filePath).getName().replaceAll("[^0-9]", "");
                        if (file.equals(urlTemp)) {
                            ip = "";
                        }
                    }
                }
            } else if (mDatas != null && mDatas.size() < 20 + 1) {
                //取最近的数据都判断一下
                for (int i1 = 0; i1 < mDatas.size(); i1++) {
                    Recorder recorder = mDatas.get(i1);
                    if (recorder.filePath != null) {
                        String file = new File(recorder.filePath).getName().replaceAll("[^0-9]", "");
                        if (file.equals(urlTemp)) {
                            ip = "";
                        }
                    }
                }
            }
            // ip is empty when the clip is already in the list or the message carried no URL.
            if (!TextUtils.isEmpty(ip)) {
                final Recorder recorder = new Recorder();
                recorder.imag = jsonObject3.getString("img");
                // Two fixed image URLs are stored as an empty image.
                if ("http://www.chat-host.example:89/app/userimg/kid.png".equals(recorder.imag) || "http://www.chat-host.example:89/app/userimg/user.png".equals(recorder.imag)) {
                    recorder.imag = "";
                }
                recorder.nick = jsonObject3.getString("nick");
                recorder.fromuser = jsonObject3.getString("fromuser");
                // Must be put before getVoiceMessage starts: SaveOKCallBack and addfileToData look
                // up the sender under this exact URL.
                mhashMap.put(ip, recorder);
                final Recorder info = RecorderDao.getInfoDao().queryFenceInfos3(recorder.fromuser);
                // When the stored profile for this sender has a different image or nickname, the
                // database row and every in-memory entry from that sender are updated before the
                // new message is added.
                if (info != null && (!recorder.imag.equals(info.imag) || !recorder.nick.equals(info.nick))) {
                    RecorderDao.getInfoDao().updateRecorder3(recorder, recorder.fromuser);
                    for (Recorder recorder1 :
                            mDatas) {
                        if (recorder.fromuser.equals(recorder1.fromuser)) {
                            LogUtils.e("相同的");
                            recorder1.imag = recorder.imag;
                            recorder1.nick = recorder.nick;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                getVoiceMessage(ip);

            }

        } else if ("C22bd".equals(cmd)) {
            String text = jsonObject3.getString("text");
            // A C22bd message with empty text is dropped before anything is stored.
            if (TextUtils.isEmpty(text)) return;
            Recorder recorder = new Recorder();
            recorder.imag = jsonObject3.getString("img");
            recorder.nick = jsonObject3.getString("nick");
            recorder.fromuser = jsonObject3.getString("fromuser");
            recorder.left_text = text;
            // New incoming texts are stored with noread "1" and stamped with the local time, not a
            // server time.
            recorder.noread = "1";
            recorder.mCurrentTime = CurrentTime.getCurrentTime();
            Recorder info = RecorderDao.getInfoDao().queryFenceInfos3(recorder.fromuser);
            if (info != null && (!recorder.imag.equals(info.imag) || !recorder.nick.equals(info.nick))) {
                RecorderDao.getInfoDao().updateRecorder3(recorder, recorder.fromuser);
                for (Recorder recorder1 :
                        mDatas) {
                    if (recorder.fromuser.equals(recorder1.fromuser)) {
                        LogUtils.e("相同的");
                        recorder1.imag = recorder.imag;
                        recorder1.nick = recorder.nick;
                    }
                }
            }
            long l1 = RecorderDao.getInfoDao().insertRecorder(recorder, mUserid);
            if (l1 != -1) {
                mDatas.add(recorder);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mDatas.size() - 1);
            }

        }
    }

    /**
     * Static and holding the activity only through a WeakReference, so queued messages do not keep
     * a destroyed screen alive. Message 1 carries plain JSON, and messages 2 to 5 drive the
     * connection title.
     */
    static class SockHandler extends Handler {
        WeakReference<ConversationListAESFragment> mWeakReference;

        public SockHandler(ConversationListAESFragment activity) {
            mWeakReference = new WeakReference<ConversationListAESFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ConversationListAESFragment activity = mWeakReference.get();
            // If the activity has already been collected, the message is ignored.
            if (activity == null) return;
            switch (msg.what) {
                //服务器传
                case 1:
                    // HttpSocket delivers plain JSON, so unlike dealSocketData there is no AES
                    // step. The C22 and C22bd branches repeat dealSocketData's handling.
                    String data = (String) msg.obj;
                    try {
                        JSONObject jsonObject3 = new JSONObject(data);
                        String cmd = jsonObject3.getString("cmd");
                        if (!TextUtils.isEmpty(cmd) && "C22".equals(cmd)) {
                            String ip = jsonObject3.getString("url");
                            String urlTemp = ip.replace("http://www.chat-host.example:89/chatfile/", "");
                            urlTemp = urlTemp.replaceAll("[^0-9]", "");
                            LogUtils.e("urlTemp" + urlTemp);
                            //去除重复的某一条数据
                            boolean b = activity.mDatas != null && activity.mDatas.size() > 20;
                            // The same duplicate window: the newest 20 entries when there are more
                            // than 20, otherwise all of them.
                            if (b) {
                                int i = activity.mDatas.size() - 1;
                                //取最近的20条数据，看有没有一样的
                                for (int i1 = 0; i1 < 20; i1++) {
                                    Recorder recorder = activity.mDatas.get(i--);
                                    if (recorder.filePath != null) {
                                        String file = new File(recorder.filePath).getName().replaceAll("[^0-9]", "");
                                        if (file.equals(urlTemp)) {
                                            ip = "";
                                        }
                                    }
                                }
                            } else if (activity.mDatas != null && activity.mDatas.size() < 20 + 1) {
                                //取最近的数据都判断一下
                                for (int i1 = 0; i1 < activity.mDatas.size(); i1++) {
                                    Recorder recorder = activity.mDatas.get(i1);
                                    if (recorder.filePath != null) {
                                        String file = new File(recorder.filePath).getName().replaceAll("[^0-9]", "");
                                        if (file.equals(urlTemp)) {
                                            ip = "";
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(ip)) {
                                final Recorder recorder = new Recorder();
                                recorder.imag = jsonObject3.getString("img");
                                if ("http://www.chat-host.example:89/app/userimg/kid.png".equals(recorder.imag) || "http://www.chat-host.example:89/app/userimg/user.png".equals(recorder.imag)) {
                                    recorder.imag = "";
                                }
                                recorder.nick = jsonObject3.getString("nick");
                                recorder.fromuser = jsonObject3.getString("fromuser");
                                activity.mhashMap.put(ip, recorder);
                                final Recorder info = RecorderDao.getInfoDao().queryFenceInfos3(recorder.fromuser);
                                if (info != null && (!recorder.imag.equals(info.imag) || !recorder.nick.equals(info.nick))) {
                                    RecorderDao.getInfoDao().updateRecorder3(recorder, recorder.fromuser);
                                    for (Recorder recorder1 :
                                            activity.mDatas) {
                                        if (recorder.fromuser.equals(recorder1.fromuser)) {
                                            LogUtils.e("相同的");
                                            recorder1.imag = recorder.imag;
                                            recorder1.nick = recorder.nick;
                                        }
                                    }
                                    activity.mAdapter.notifyDataSetChanged();
                                }
                                activity.getVoiceMessage(ip);

                            }

                        } else if ("C22bd".equals(cmd)) {
                            String text = jsonObject3.getString("text");
                            if (TextUtils.isEmpty(text)) return;
                            Recorder recorder = new Recorder();
                            recorder.imag = jsonObject3.getString("img");
                            recorder.nick = jsonObject3.getString("nick");
                            recorder.fromuser = jsonObject3.getString("fromuser");
                            recorder.left_text = text;
                            recorder.noread = "1";
                            recorder.mCurrentTime = CurrentTime.getCurrentTime();
                            Recorder info = RecorderDao.getInfoDao().queryFenceInfos3(recorder.fromuser);
                            if (info != null && (!recorder.imag.equals(info.imag) || !recorder.nick.equals(info.nick))) {
                                RecorderDao.getInfoDao().updateRecorder3(recorder, recorder.fromuser);
                                for (Recorder recorder1 :
                                        activity.mDatas) {
                                    if (recorder.fromuser.equals(recorder1.fromuser)) {
                                        LogUtils.e("相同的");
                                        recorder1.imag = recorder.imag;
                                        recorder1.nick = recorder.nick;
                                    }
                                }
                            }
                            long l1 = RecorderDao.getInfoDao().insertRecorder(recorder, activity.mUserid);
                            if (l1 != -1) {
                                activity.mDatas.add(recorder);
                                activity.mAdapter.notifyDataSetChanged();
                                activity.mListView.setSelection(activity.mDatas.size() - 1);
                            }

                        } else if ("C83".equals(cmd)) {
                            LogUtils.e("C83=" + jsonObject3.toString());
                            Recorder recorder = new Recorder();
                            recorder.left_text = jsonObject3.getString("vcode");
                            recorder.type = "1";
                            recorder.imag = jsonObject3.getString("img");
                            recorder.nick = jsonObject3.getString("nick");
                            recorder.fromuser = jsonObject3.getString("rollcode");
                            recorder.mCurrentTime = CurrentTime.getCurrentTime();
                            Recorder info = RecorderDao.getInfoDao().queryFenceInfos3(recorder.fromuser);
                            if (info != null && (!recorder.imag.equals(info.imag) || !recorder.nick.equals(info.nick))) {
                                RecorderDao.getInfoDao().updateRecorder3(recorder, recorder.fromuser);
                                for (Recorder recorder1 :
                                        activity.mDatas) {
                                    if (recorder.fromuser.equals(recorder1.fromuser)) {
                                        LogUtils.e("相同的");
                                        recorder1.imag = recorder.imag;
                                        recorder1.nick = recorder.nick;
                                    }
                                }
                            }
                            long l1 = RecorderDao.getInfoDao().insertRecorder(recorder, activity.mUserid);
                            if (l1 != -1) {
                                activity.mDatas.add(recorder);
                                activity.mAdapter.notifyDataSetChanged();
                                activity.mListView.setSelection(activity.mDatas.size() - 1);
                            }
                            final PauseEvent pauseEvent = new PauseEvent();
                            pauseEvent.vcode = recorder.left_text;
                            LogUtils.e("====PauseEvent=====");
                            EventBus.getDefault().post(pauseEvent);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 2://连接中
                    activity.setTitle("连接中");
                    activity.setIvTitle(R.drawable.chat_rotate_drawable);
                    break;
                // A successful connection shows its icon, then schedules message 4 one second
                // later to reset the title to "家庭圈".
                case 3://连接成功
                    activity.setTitle("连接成功");
                    activity.setIvTitle(R.drawable.icon_connectsuccess);
                    Message mMessage = new Message();
                    mMessage.what = 4;
                    sendMessageDelayed(mMessage, 1000);

                    break;
                case 4:
                    activity.setTitle("家庭圈");
                    break;
                // A dropped connection switches the title to "离线" with the error icon; it stays
                // until another status message arrives.
                case 5://连接断开
                    activity.setTitle("离线");
                    activity.setIvTitle(R.drawable.icon_connecterror);
                    break;
            }
        }
    }

    /**
     * Created during field initialisation with this activity, then handed to HttpSocket in
     * initLayout.
     */
    private SockHandler sockHandler = new SockHandler(this);

    private void showKeyboard() {
        if (editText != null) {
            //设置可获得焦点
            editText.setFocusable(true);
            // showSoftInput acts on the focused view, so the field is made focusable and given
            // focus first.
            editText.setFocusableInTouchMode(true);
            //请求获得焦点
            editText.requestFocus();

            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    }

    //关闭键盘事件
    private void closeKeyboard() {
        //关闭键盘
        View view = getWindow().peekDecorView();
        // peekDecorView returns null before the window's decor exists, in which case there is no
        // window token to hide the keyboard from.
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The animation restarted by onScroll when a received clip that is playing scrolls back into
     * view.
     */
    private AnimationDrawable anim = null;

    private void initData() {
    }

}
