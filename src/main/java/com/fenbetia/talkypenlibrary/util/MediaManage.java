/*
 * Keeps one static MediaPlayer that every call reuses: play creates or resets it, sets error,
 * prepared and completion listeners, and prepares asynchronously so sound starts in onPrepared.
 * pause, resume, isPlaying and release act on that player; isPause lets resume restart only what
 * pause stopped. formatEncode is a separate url helper.
 */
package com.fenbetia.talkypenlibrary.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The phone's one shared MediaPlayer for previews, chat voice and bells.
 */
public class MediaManage {

    /**
     * Null before the first play and after release, so each method checks it first.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * True only between a pause that stopped playback and the next resume, play or release.
     */
    private static boolean isPause;

    /**
     * Plays a file path or url; the listener is called at the end.
     */
    public static void playSound(String url, MediaPlayer.OnCompletionListener listener) {
        play(null, url, listener);
    }

    /**
     * As playSound, and also broadcasts "line_music_start" when playback starts and
     * "line_music_error" when it fails, through the given context.
     */
    public static void playSound_1(Context context, String path, MediaPlayer.OnCompletionListener listener) {
        play(context, path, listener);
    }

    private static void play(final Context context, String url, MediaPlayer.OnCompletionListener listener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // reset returns the player to the idle state setDataSource needs, cutting off whatever
            // was playing.
            mMediaPlayer.reset();
        }
        isPause = false;
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error handled, so the completion listener is not called
                // after it.
                mp.reset();
                if (context != null) {
                    context.sendBroadcast(new Intent("line_music_error"));
                }
                return true;
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (context != null) {
                    context.sendBroadcast(new Intent("line_music_start"));
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(listener);
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer.reset();
            if (context != null) {
                context.sendBroadcast(new Intent("line_music_error"));
            }
        }
    }

    public static boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public static void pause() {
        // Does nothing while still preparing or after completion, leaving isPause false so resume
        // will not start it.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPause = false;
    }

    /**
     * Percent-encodes (UTF-8) the characters of a url that may not stand in one as they are
     * (non-ASCII such as Chinese file names, spaces); everything else is kept.
     */
    public static String formatEncode(String url) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Printable ASCII '!' to '~' stays, including '/', ':', '?', '&' and '%', so url
            // structure and existing escapes are untouched.
            if (c > ' ' && c < 0x7f) {
                sb.append(c);
            } else if (c == ' ') {
                sb.append("%20");
            } else {
                // A surrogate pair is encoded as one code point; other characters alone, e.g. '中'
                // becomes %E4%B8%AD and a tab %09.
                int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
                try {
                    sb.append(URLEncoder.encode(url.substring(i, end), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(url, i, end);
                }
                // end - 1 because the loop's i++ then moves past everything just encoded.
                i = end - 1;
            }
        }
        return sb.toString();
    }
}
