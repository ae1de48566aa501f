/*
 * Downloads an audio file from a URL on a background thread, runs its bytes through a decode step
 * chosen by the URL's extension, writes them to one fixed temp file in external storage, and then
 * plays that file through MediaManage after a delay. playUrl records the URL and calls Connection.
 * Connection shows the loading dialog on the main thread, streams the response into tempFile, and
 * schedules palyRun three seconds after the server answers 200. palyRun dismisses the dialog and
 * calls playMusic. mThreadFlag and mGeneration are shared between the main thread and the download
 * threads: releaseMusic clears the flag, and each new Connection bumps the generation, so older
 * downloads stop and don't schedule playback.
 */
package com.fenbetia.talkypenlibrary.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenbetia.mp3;
import com.fenbetia.talkypenlibrary.view.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 超能笔播放音乐的工具类
 */
public class NativeMP3DecoderUtils
{

    private static final String TAG = "NativeMP3DecoderUtils";
    private Activity mContext;
    private Handler mHandler;
    private mp3 mp3;
    private PlayStateListener mPlayStateListener;
    private AnimationDrawable mDrawable;
    /**
     * Set true by Connection and false by releaseMusic; the download thread and the main-thread
     * callback read it, and volatile makes the write visible across those threads.
     */
    private volatile boolean mThreadFlag;
    /**
     * Incremented once per Connection; a download compares its captured number with this one. For
     * example, call A gets 1 and call B gets 2, so A's loop sees 1 != 2 and stops.
     */
    private final AtomicInteger mGeneration = new AtomicInteger();
    private String rootPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Every download writes to this same path, so a newer download overwrites an older one's
     * bytes; releaseMusic deletes it.
     */
    private File tempFile = new File(rootPath, "chomp_temp.mp3");
    private LoadingDialog mLoadingDialog;

    //so文件库加载
    static
    {
        // Runs once, when the class is first loaded, before any constructor. Where the native
        // decoder can't load (a desktop JVM), the stand-in class mp3 does its part.
        try {
            System.loadLibrary("chompmp3");
        } catch (UnsatisfiedLinkError e) {
            // A missing library is only logged, so the class still loads and the constructors
            // still run.
            e.printStackTrace();
        }
    }

    /**
     * The last URL that playUrl acted on, used to skip a repeat request while MediaManage reports
     * playback.
     */
    private String beforeUrl;

    /**
     * Only sets up the decoder and the handler; mContext and mLoadingDialog stay null on this
     * path.
     */
    private NativeMP3DecoderUtils()
    {
        mp3 = new mp3();
        // Bound to the main looper, so every posted runnable (dialog, toast, playback) runs on the
        // UI thread, whichever thread builds this object.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 构造方法
     *
     * @param mContext 上下文
     */
    public NativeMP3DecoderUtils(Activity mContext)
    {
        this.mContext = mContext;
        mp3 = new mp3();
        mHandler = new Handler(Looper.getMainLooper());
        // One dialog per instance, shown and dismissed by every download.
        mLoadingDialog = new LoadingDialog(mContext);
    }

    /**
     * 播放地址
     *
     * @param url 地址
     */
    public void playUrl(String url, AnimationDrawable drawable)
    {
        this.mUrl = url;

        // A repeat is skipped only while it is still playing; the same URL after playback has
        // ended downloads again. A null url throws NullPointerException here.
        if (url.equals(beforeUrl) && MediaManage.isPlaying()) return;

        // Replaces any earlier animation, but only when the request is not skipped.
        this.mDrawable = drawable;
        beforeUrl = url;
        Connection(url);
    }

    /**
     * Same flow as the two-argument form, but it leaves mDrawable as it is, so an animation set by
     * an earlier call still starts and stops.
     */
    public void playUrl(String url)
    {
        this.mUrl = url;

        if (url.equals(beforeUrl) && MediaManage.isPlaying()) return;

        beforeUrl = url;
        Connection(url);
    }

    /**
     * 下载并解码音频到临时文件
     *
     * @param uri Mp3 链接地址
     */
    private void Connection(final String uri)
    {
        // Re-armed so that a releaseMusic made before this call doesn't stop the new download.
        mThreadFlag = true;
        final int gen = mGeneration.incrementAndGet();


        mHandler.post(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Cancels the playback timer of any earlier download before this one shows
                        // its dialog.
                        mHandler.removeCallbacks(palyRun);
                        mLoadingDialog.show();
                    }
                });


        // Each call gets its own single-thread executor, shut down once the download is queued; a
        // superseded download stops after its current chunk.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BufferedInputStream inBuffer = null;
                        BufferedOutputStream outBuffer = null;
                        HttpURLConnection conn = null;
                        try
                        {
                            // Only the connect timeout is set (2000 ms); reads have no timeout
                            // here.
                            conn = (HttpURLConnection) new URL(MediaManage.formatEncode(uri)).openConnection();
                            conn.setConnectTimeout(2000);
                            conn.setRequestMethod("GET");
                            // Any status other than 200 goes to the failure branch without
                            // touching tempFile.
                            if (conn.getResponseCode() == 200)
                            {//连接访问成功
                                inBuffer = new BufferedInputStream(conn.getInputStream());

                                // FileOutputStream truncates the previous tempFile contents before
                                // writing.
                                outBuffer = new BufferedOutputStream(new FileOutputStream(tempFile.getAbsolutePath()));

                                mHandler.post(
                                        new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // Posted before any body bytes are read, so playback
                                                // is timed from the server's answer, not from the
                                                // end of the download. If released, the dialog
                                                // closes; if superseded, nothing is scheduled.
                                                if (!mThreadFlag)
                                                    mLoadingDialog.dismiss();
                                                else if (gen == mGeneration.get())
                                                    mHandler.postDelayed(palyRun, 3000);
                                            }
                                        });

                                byte[] buffer = new byte[1024];
                                // The first 32 bytes are read for every extension, until full or the
                                // stream ends. Those bytes never reach tempFile, and offSet below
                                // counts from the byte after them.
                                byte[] header = new byte[32];

                                //读取文件头部
                                int got = 0, n;
                                // read may return fewer bytes than asked, so it loops. For
                                // example, reads of 20 and then 12 bytes give got = 32.
                                while (got < header.length && (n = inBuffer.read(header, got, header.length - got)) != -1)
                                    got += n;
                                // Only .zce URLs hand the header to mp3.fileinit; for other
                                // extensions it is read and dropped.
                                if (uri.endsWith(".zce"))
                                    mp3.fileinit(null, header);

                                int length;
                                int offSet = 0;
                                // offSet is the running count of body bytes, passed to the
                                // decoders as the chunk's position. For example, after three full
                                // chunks it is 3072.
                                while ((length = inBuffer.read(buffer, 0, 1024)) != -1)
                                {
                                    // A short read can happen mid-stream, not only at the end. The
                                    // copy to an exact-size array keeps the write to the bytes
                                    // actually read.
                                    if (length < 1024)
                                    {
                                        byte[] realbuf = new byte[length];

                                        System.arraycopy(buffer, 0, realbuf, 0, length);

                                        // .zce goes to mp3.datadecode, .hp3 goes to
                                        // DecryptMp3.ChompMp3FileDecode, and any other extension
                                        // is written unchanged.
                                        if (uri.endsWith(".zce"))
                                            mp3.datadecode(realbuf, length, offSet);
                                        else if (uri.endsWith(".hp3"))
                                            DecryptMp3.ChompMp3FileDecode(realbuf, length, offSet);

                                        offSet += length;

                                        outBuffer.write(realbuf);
                                        outBuffer.flush();
                                    }
                                    else
                                    {
                                        // A full chunk is decoded in place and written whole.
                                        if (uri.endsWith(".zce"))
                                            mp3.datadecode(buffer, length, offSet);
                                        else if (uri.endsWith(".hp3"))
                                            DecryptMp3.ChompMp3FileDecode(buffer, length, offSet);
                                        offSet += length;

                                        outBuffer.write(buffer);
                                        outBuffer.flush();
                                    }

                                    // Checked after each chunk is written, so a release or a newer
                                    // download leaves a partial tempFile behind.
                                    if (!mThreadFlag || gen != mGeneration.get()) break;
                                }
                            }
                            else
                            {
                                //请求失败时提示并关闭加载框
                                LogUtils.d(TAG, "网络连接的有问题");
                                // Toasts must be shown on the main thread, so this is posted.
                                mHandler.post(
                                        new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                if (mLoadingDialog != null && mLoadingDialog.getContext() != null)
                                                    Toast.makeText(mLoadingDialog.getContext(), "请求失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                mLoadingDialog.dismiss();
                            }
                        }
                        catch (Exception e)
                        {
                            //请求失败时提示并关闭加载框
                            mHandler.post(
                                    new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            if (mLoadingDialog != null && mLoadingDialog.getContext() != null)
                                                Toast.makeText(mLoadingDialog.getContext(), "请求失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            mLoadingDialog.dismiss();

                            // Any exception, including one mid-stream, ends here after the same
                            // toast and dismiss as a non-200 answer.
                            LogUtils.d(TAG, "网络连接失败");
                            e.printStackTrace();
                        }
                        finally
                        {
                            LogUtils.d(TAG, "下载完毕");

                            if (null != inBuffer)
                            {
                                try
                                {
                                    inBuffer.close();
                                    if (null != outBuffer)
                                        outBuffer.close();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // Runs on every path, so the connection is released whether the
                            // download finished, broke off or failed.
                            if (null != conn)
                                conn.disconnect();
                        }
                    }
                });
        // shutdown doesn't cancel the queued task; it runs to the end and then the thread exits.
        executor.shutdown();
    }

    private String mUrl;
    /**
     * A single shared instance, so removeCallbacks in Connection and releaseMusic can cancel
     * whichever timer is pending; it runs on the main thread.
     */
    private Runnable palyRun = new Runnable()
    {
        @Override
        public void run()
        {
            mLoadingDialog.dismiss();
            playMusic();
        }
    };

    /**
     * 播放音乐
     */
    private void playMusic()
    {
        // Plays tempFile as it stands when the timer fires; the download thread may still be
        // appending to it.
        if (mDrawable != null)
            mDrawable.start();

        if (mPlayStateListener != null)
            mPlayStateListener.star();

        // On completion it stops the animation, notifies the listener and sends the
        // "line_music_finish" broadcast through mContext.
        MediaManage.playSound_1(mContext, tempFile.getAbsolutePath(), new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                if (mDrawable != null)
                    mDrawable.stop();

                if (mPlayStateListener != null)
                    mPlayStateListener.stop();
                mContext.sendBroadcast(new Intent("line_music_finish"));
            }
        });
    }

    /**
     * 释放音乐
     */
    public void releaseMusic()
    {
        // Cancels a pending start first, then clears the flag so a running download stops after
        // its chunk and its callback dismisses the dialog instead of scheduling playback.
        mHandler.removeCallbacks(palyRun);
        mThreadFlag = false;
        MediaManage.release();

        // The result of delete is ignored.
        if (tempFile.exists())
            tempFile.delete();

    }

    /**
     * 设置播放的状态监听器
     *
     * @param playStateListener 播放的状态的接口监听
     */
    public void setOnPlayStateListener(PlayStateListener playStateListener)
    {
        // Passing null turns callbacks off, since playMusic and its completion listener check for
        // null.
        this.mPlayStateListener = playStateListener;
    }

    /**
     * 初始化播放器
     */
    private void initAudioPlayer()
    {

    }

    /**
     * star is called when playMusic starts playback, and stop when MediaManage reports completion.
     */
    public interface PlayStateListener
    {
        void star();

        void stop();
    }

    /**
     * Declares no method bodies, so subclasses still implement both callbacks.
     */
    public static abstract class PlayStateAdapter implements PlayStateListener
    {

    }

}
