/*
 * Listens on a socket for chat commands, stores each one as a Recorder row through RecorderDao and
 * broadcasts chat_updata_msgsonghan so listeners can reload. SockHandler parses each JSON message.
 * Text and C83 entries are stored at once, while a voice URL is first checked against recent
 * entries, parked in mhashMap and downloaded. The download callback measures the clip and stores
 * it. If measuring throws, the URL is queued in arrayList_ffmpeg and converted to mp3 one clip at
 * a time. mDatas keeps the rows inserted during this run; it is used to skip repeated voice URLs
 * and to refresh nicknames and avatars.
 */
package com.fenbetia.common.ui.chat;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fenbetia.common.R;
import com.fenbetia.common.dao.db.Recorder;
import com.fenbetia.common.dao.db.RecorderDao;
import com.fenbetia.common.exoplayer2.ExoPlayInstance;
import com.fenbetia.common.model.ExoPlayDuration;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.CurrentTime;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpSocket;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 通过socket接收聊天消息并保存到本地

public class ChatService extends Service {
    private static final String GET_STORY_QUERY_FL = "get_story_query_fl_chatservice";
    /**
     * Request tag for voice downloads; the shared callback acts only on responses that carry this
     * tag.
     */
    private static final String GETVOICEMESSAGE = "chatwith";
    static String TAG = "ChatService";
    /**
     * This flag is static, so once the FFmpeg binary fails to load, conversion stays off for every
     * instance for the rest of the process. From then on, clips that cannot be measured only show
     * an error.
     */
    private static Boolean enFFmpeg = true;
    File GS_mp3File;

    private FFmpeg ffmpeg;
    private String Play_Name;
    /**
     * Server address and port are read from ControlUtils once, when the service object is
     * constructed, so later changes there reach only a new instance.
     */
    private String VIDEO_IP_ADDRESS = ControlUtils.getInstance().VIDEO_IP_ADDRESS;
    private int PUB_PORT = ControlUtils.getInstance().PUB_PORT;
    private HttpSocket httpSocket;
    private String mUserid;
    /**
     * Created in the constructor without a Looper argument, so it binds to the constructing
     * thread's looper, and handleMessage runs on that thread.
     */
    private Handler sockHandler;

    public ChatService() {
        this.mUserid = "10";
        this.sockHandler = new SockHandler();
        this.mDatas = new ArrayList<Recorder>();
        this.mhashMap = new HashMap<>();
        this.currentTimeString = "";
        // One callback serves every voice download. It finds the pending Recorder in mhashMap by
        // the response's request URL, so that URL must equal the key SockHandler stored.
        this.SaveOKCallBack = new OkHttpUtils2.OkCallBack() {
            @Override
            public void onBefore(Request request, Object tag) {

            }

            @Override
            public void onError(Call call, Response response, Exception e, Object tag) {
            }

            @Override
            public void onAfter(Object tag) {
            }

            @Override
            public void onResponse(Call call, Response response, Object tag) {
                if (response == null) {
                    return;
                }
                LogUtils.e(response.toString() + "==" + tag.toString());
                if (tag.toString().equals(GETVOICEMESSAGE)) {
                    String url = response.request().url().toString();
                    // Recomputes the same bb_ name that getVoiceMessage used, so this local file
                    // points at the downloaded clip rather than at the GS_mp3File field.
                    String filename = GenerateFileName(url);
                    File GS_mp3File = new File(getFilesDir(), filename);
                    // The row's timestamp is taken when the download finishes, not when the socket
                    // message arrived; time() reads this shared field.
                    currentTimeString = CurrentTime.getCurrentTime();
                    LogUtils.e("文件路径" + GS_mp3File.getAbsolutePath());
                    LogUtils.e("文件是否存在" + GS_mp3File.exists());
                    final ExoPlayDuration exoPlayDuration = new ExoPlayDuration();
                    exoPlayDuration.file = GS_mp3File;
                    exoPlayDuration.url = url;
                    boolean b;
                    // The regex also matches an empty string, so an empty fromuser takes the
                    // ExoPlayer branch. A sender containing any non-digit is measured with
                    // MediaPlayer directly.
                    b = Pattern.matches("^[0-9]*$", mhashMap.get(exoPlayDuration.url).fromuser);
                    LogUtils.e(b + "正则结果" + mhashMap.get(exoPlayDuration.url).fromuser);
                    if (!b) {
                        try {
                            myMediaplay(exoPlayDuration);
                            time(exoPlayDuration);
                        } catch (Exception e) {
                            // With FFmpeg available, the URL is queued. Conversion is started only
                            // when this URL is the sole entry, because a running conversion moves
                            // on to the next entry when it finishes.
                            if (enFFmpeg) {
                                arrayList_ffmpeg.add(url);
                                if (arrayList_ffmpeg.size() == 1) {
                                    amr2mp3();
                                }
                            } else {
                                ToastUtils.showError("音频解析失败.");
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Asks ExoPlayer for the length asynchronously. A zero or negative result
                        // falls back to MediaPlayer before the row is stored.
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

            // MediaPlayer.create returns null for a file it cannot open, so getDuration then
            // throws and the caller's catch takes over; otherwise the length in milliseconds is
            // kept and the player released.
            private void myMediaplay(ExoPlayDuration exoPlayDuration) {
                MediaPlayer mp2 = MediaPlayer.create(WifiApplication.getInstance(), Uri.fromFile(exoPlayDuration.file));
                int dur = mp2.getDuration();
                exoPlayDuration.duration = dur;
                mp2.release();
            }

            // Stores a measured clip. The broadcast and the mDatas entry happen only when the
            // insert does not return -1.
            private void time(ExoPlayDuration exoPlayDuration) {
                long dur = exoPlayDuration.duration;
                Recorder mRecorder = mhashMap.get(exoPlayDuration.url);
                // Rounds to the nearest second with ties going down: 2501 ms gives 2 + 1 = 3, and
                // 2500 ms gives 2. The result is then capped at 60.
                mRecorder.time = dur / 1000 + (dur % 1000 > 500 ? 1 : 0);
                if (mRecorder.time > 60) {
                    mRecorder.time = 60;
                }
                mRecorder.filePath = exoPlayDuration.file.getAbsolutePath();
                mRecorder.mCurrentTime = currentTimeString;
                if (RecorderDao.getInfoDao().insertRecorder(mRecorder, mUserid) != -1) {
                    mDatas.add(mRecorder);
                    Intent mIntent = new Intent("chat_updata_msgsonghan");
                    sendBroadcast(mIntent);
                }
            }

            @Override
            public void onResponse(Object response, Object tag) {
            }
        };
        this.arrayList_ffmpeg = new ArrayList<>();
    }

    /**
     * Rows inserted while this service runs, in arrival order. They are used for the repeat check
     * on voice URLs and receive new nicknames and avatars.
     */
    private List<Recorder> mDatas;
    /**
     * Maps each voice URL to the Recorder built from its socket message while the download is
     * pending.
     */
    private HashMap<String, Recorder> mhashMap;
    public String currentTimeString;
    OkHttpUtils2.OkCallBack SaveOKCallBack;

    @Override
    public void onCreate() {
        super.onCreate();
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
        LogUtils.e(getClass().getSimpleName());
        // Read before test() starts the socket, so every insert triggered by a message uses the
        // stored user id rather than the constructor's default.
        mUserid = PreferenceUtil.getUserid(getBaseContext());
        test();
        LogUtils.e("chatService 启动");
    }

    /**
     * Starts the socket at most once per instance: set the address, register its receiver, then
     * start it. Incoming messages come back through sockHandler.
     */
    private void test() {
        if (httpSocket == null) {
            httpSocket = new HttpSocket(getApplicationContext(), sockHandler);
            httpSocket.setAddressAndPort(VIDEO_IP_ADDRESS, PUB_PORT);
            httpSocket.registerReceiver();
            httpSocket.start();
        }
    }

    /**
     * Only what == 1 is handled, and obj must be the JSON text. Every command reads its keys with
     * getString, so a missing key throws JSONException and the rest of that message is dropped.
     */
    class SockHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String body = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(body);
                        String cmd = json.getString("cmd");
                        if ("C22".equals(cmd)) {
                            String url = json.getString("url");
                            // Removes the fixed chat-file prefix and keeps only the digits, to
                            // compare with the digits of stored file names. For example, a URL
                            // ending in 1234.amr gives 1234, and the stored bb_1234.amr also gives
                            // 1234.
                            String urlTemp = url.replace("http://www.chat-host.example:89/chatfile/", "").replaceAll("[^0-9]", "");
                            LogUtils.e("urlTemp" + urlTemp);
                            // With more than 20 rows, only the 20 newest are checked, walking back
                            // from the end; with 20 or fewer, all are checked. A match clears url,
                            // which skips this message.
                            if (mDatas != null && mDatas.size() > 20) {
                                int num = mDatas.size() - 1;
                                for (int i = 0; i < 20; i++) {
                                    Recorder recorder = mDatas.get(num);
                                    if (recorder.filePath != null) {
                                        if (new File(recorder.filePath).getName().replaceAll("[^0-9]", "").equals(urlTemp)) {
                                            url = "";
                                        }
                                    }
                                    num--;
                                }
                            } else {
                                if (mDatas != null && mDatas.size() < 21) {
                                    for (int i = 0; i < mDatas.size(); i++) {
                                        Recorder recorder = mDatas.get(i);
                                        if (recorder.filePath != null) {
                                            if (new File(recorder.filePath).getName().replaceAll("[^0-9]", "").equals(urlTemp)) {
                                                url = "";
                                            }
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(url)) {
                                Recorder recorder = new Recorder();
                                recorder.imag = json.getString("img");
                                // These two fixed avatar URLs are stored as an empty string.
                                if ("http://www.chat-host.example:89/app/userimg/kid.png".equals(recorder.imag) || "http://www.chat-host.example:89/app/userimg/user.png".equals(recorder.imag)) {
                                    recorder.imag = "";
                                }
                                recorder.nick = json.getString("nick");
                                recorder.fromuser = json.getString("fromuser");
                                // Must be stored before the download starts so the callback can
                                // find this Recorder under the same URL.
                                mhashMap.put(url, recorder);
                                // If the sender already has a stored row whose avatar or nickname
                                // differs, updateRecorder3 is called and matching items in mDatas
                                // take the new values.
                                Recorder recorder_db = RecorderDao.getInfoDao().queryFenceInfos3(recorder.fromuser);
                                if (recorder_db != null) {
                                    if (!recorder.imag.equals(recorder_db.imag) || !recorder.nick.equals(recorder_db.nick)) {
                                        RecorderDao.getInfoDao().updateRecorder3(recorder, recorder.fromuser);
                                        for (Recorder item : mDatas) {
                                            if (recorder.fromuser.equals(item.fromuser)) {
                                                LogUtils.e("相同的");
                                                item.imag = recorder.imag;
                                                item.nick = recorder.nick;
                                            }
                                        }
                                    }
                                }
                                getVoiceMessage(url);
                            }
                        } else if ("C22bd".equals(cmd)) {
                            String text = json.getString("text");
                            if(!TextUtils.isEmpty(text)){
                                Recorder recorder = new Recorder();
                                recorder.imag = json.getString("img");
                                recorder.nick = json.getString("nick");
                                recorder.fromuser = json.getString("fromuser");
                                recorder.left_text = text;
                                recorder.noread = "1";
                                recorder.mCurrentTime = CurrentTime.getCurrentTime();
                                Recorder recorder_db = RecorderDao.getInfoDao().queryFenceInfos3(recorder.fromuser);
                                if (recorder_db != null) {
                                    if (!recorder.imag.equals(recorder_db.imag) || !recorder.nick.equals(recorder_db.nick)) {
                                        RecorderDao.getInfoDao().updateRecorder3(recorder, recorder.fromuser);
                                        for (Recorder item : mDatas) {
                                            if (recorder.fromuser.equals(item.fromuser)) {
                                                LogUtils.e("相同的");
                                                item.imag = recorder.imag;
                                                item.nick = recorder.nick;
                                            }
                                        }
                                    }
                                }
                                if (RecorderDao.getInfoDao().insertRecorder(recorder, mUserid) != -1) {
                                    mDatas.add(recorder);
                                    Intent mIntent = new Intent("chat_updata_msgsonghan");
                                    sendBroadcast(mIntent);
                                }
                            }
                        } else if ("C83".equals(cmd)) {
                            LogUtils.e("C83=" + json.toString());
                            Recorder recorder = new Recorder();
                            recorder.left_text = json.getString("vcode");
                            recorder.type = "1";
                            recorder.imag = json.getString("img");
                            recorder.nick = json.getString("nick");
                            recorder.fromuser = json.getString("rollcode");
                            recorder.mCurrentTime = CurrentTime.getCurrentTime();
                            Recorder recorder_db = RecorderDao.getInfoDao().queryFenceInfos3(recorder.fromuser);
                            if (recorder_db != null) {
                                if (!recorder.imag.equals(recorder_db.imag) || !recorder.nick.equals(recorder_db.nick)) {
                                    RecorderDao.getInfoDao().updateRecorder3(recorder, recorder.fromuser);
                                    for (Recorder item : mDatas) {
                                        if (recorder.fromuser.equals(item.fromuser)) {
                                            LogUtils.e("相同的");
                                            item.imag = recorder.imag;
                                            item.nick = recorder.nick;
                                        }
                                    }
                                }
                            }
                            if (RecorderDao.getInfoDao().insertRecorder(recorder, mUserid) != -1) {
                                mDatas.add(recorder);
                            }
                            LogUtils.e("====PauseEvent=====");
                            Intent mIntent = new Intent("chat_updata_msgsonghan");
                            sendBroadcast(mIntent);
                            ControlUtils.getInstance().gotoVideo(recorder.left_text, ChatService.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Downloads into the app files directory as bb_ plus the URL's last segment, and the result
     * reaches SaveOKCallBack under the GETVOICEMESSAGE tag. An IllegalArgumentException here is
     * only logged, and the Recorder stays parked in mhashMap.
     */
    private void getVoiceMessage(String url) {
        File mp3Folder = new File(getFilesDir().toString());
        if (!mp3Folder.exists()) {
            mp3Folder.mkdirs();
        }
        String filename = GenerateFileName(url);
        GS_mp3File = new File(mp3Folder, filename);
        try {
            HttpUtils2.saveVoiceMessage(GS_mp3File, url, ChatService.this, GETVOICEMESSAGE, SaveOKCallBack);
            LogUtils.e("保存了MP3??=" + GS_mp3File);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps everything after the last slash: .../chatfile/77.amr becomes bb_77.amr. A URL with no
     * slash is used whole, since lastIndexOf returns -1 and the cut starts at 0.
     */
    private String GenerateFileName(String url) {
        String file_name = url.substring(url.lastIndexOf("/") + 1);
        LogUtils.e("file_name=" + file_name);
        String Name = "bb_" + file_name;
        return Name;
    }

    /**
     * The socket thread is stopped and pending socket messages are dropped only if the socket was
     * created.
     */
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("chatService destroy");
        if (httpSocket != null) {
            httpSocket.interrupt_thread();
            sockHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A load failure turns off the static enFFmpeg flag, so clips that cannot be measured are
     * reported instead of queued.
     */
    static class ffmpegHandler extends LoadBinaryResponseHandler {

        @Override
        public void onFailure() {
            Log.d(TAG, "loadBinary with loadBinary : ");
            enFFmpeg = false;
        }
    }

    /**
     * ffmepeg操作
     */
    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new ffmpegHandler());
        } catch (FFmpegNotSupportedException e) {
            Log.d(TAG, "loadBinary with loadBinary : ");
            enFFmpeg = false;
        }
    }

    /**
     * Runs one command for the head of arrayList_ffmpeg. Success stores the converted clip and
     * failure drops it; both paths then start the next queued URL, so conversions run one after
     * another.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.d(TAG, "FAILED with output : " + s);
                    String url = arrayList_ffmpeg.get(0);
                    String filename = GenerateFileName(url);
                    File file_amr = new File(getFilesDir(), filename);
                    if (file_amr.exists()) {
                        file_amr.delete();
                    }
                    filename.substring(0, filename.indexOf("."));
                    if (file_amr.exists()) {
                        file_amr.delete();
                    }
                    arrayList_ffmpeg.remove(0);
                    MessageUtil.showMessage(WifiApplication.getInstance(), R.string.frequency_error);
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
        } catch (FFmpegCommandAlreadyRunningException e) {
            // When a command is already running, nothing is retried here and the head stays in the
            // queue.
            Log.d(TAG, "FFFmpegCommandAlreadyRunningException" + command.toString());
        }
    }

    /**
     * Voice URLs waiting for conversion. The head is the URL being converted, and entries are
     * added only by the download callback.
     */
    private ArrayList<String> arrayList_ffmpeg = new ArrayList<>();

    public ChatService getService() {
        return this;
    }

    /**
     * 转码
     */
    private void amr2mp3() {
        if (arrayList_ffmpeg.size() <= 0) {
            return;
        }
        String source_name = GenerateFileName(arrayList_ffmpeg.get(0));
        // Cuts at the first dot, so bb_77.amr becomes bb_77.mp3 and bb_a.b.amr becomes bb_a.mp3.
        // The -y flag lets FFmpeg overwrite an existing target.
        String target_name = source_name.substring(0, source_name.indexOf(".")) + ".mp3";
        LogUtils.e(getFilesDir() + "source_name=" + source_name + ",target_name=" + target_name);
        String[] com = {"-y", "-i", getFilesDir() + "/" + source_name, getFilesDir() + "/" + target_name};
        if (com.length != 0) {
            execFFmpegBinary(com);
        }
    }

    /**
     * Returns null, so binding to this service yields no interface and getService cannot be
     * reached that way.
     */
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Runs after a successful conversion. It deletes the source file, measures the mp3 and stores
     * it with the same rounding and 60-second cap as time(). The head is removed and the next
     * conversion started even when measuring or storing throws.
     */
    private void addfileToData() {
        if (arrayList_ffmpeg.size() <= 0) {
            return;
        }
        String url = arrayList_ffmpeg.get(0);
        String filename_amr = GenerateFileName(url);
        File file_amr = new File(getFilesDir(), filename_amr);
        if (file_amr.exists()) {
            file_amr.delete();
        }
        String filename_mp3 = filename_amr.substring(0, filename_amr.indexOf(".")) + ".mp3";
        try {
            File mp3_file = new File(getFilesDir(), filename_mp3);
            currentTimeString = CurrentTime.getCurrentTime();
            LogUtils.e("文件路径" + mp3_file.getAbsolutePath());
            LogUtils.e("文件是否存在" + mp3_file.exists());
            MediaPlayer mp2 = MediaPlayer.create(WifiApplication.getInstance(), Uri.fromFile(mp3_file));
            int dur = mp2.getDuration();
            mp2.release();
            LogUtils.e("录音时间" + dur + mp3_file.getAbsolutePath());
            // The queue head is the original download URL, which is also the mhashMap key.
            Recorder mRecorder = mhashMap.get(arrayList_ffmpeg.get(0));
            mRecorder.time = dur / 1000 + (dur % 1000 > 500 ? 1 : 0);
            if (mRecorder.time > 60) {
                mRecorder.time = 60;
            }
            mRecorder.filePath = mp3_file.getAbsolutePath();
            mRecorder.mCurrentTime = currentTimeString;
            if (RecorderDao.getInfoDao().insertRecorder(mRecorder, mUserid) != -1) {
                mDatas.add(mRecorder);
                Intent mIntent = new Intent("chat_updata_msgsonghan");
                sendBroadcast(mIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageUtil.showMessage(WifiApplication.getInstance(), R.string.frequency_error);
        }
        arrayList_ffmpeg.remove(0);
        if (arrayList_ffmpeg.size() > 0) {
            amr2mp3();
        }
    }
}
