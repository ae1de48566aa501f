// Stand-in for FFmpeg Android Java (com.writingminds:FFmpegAndroid 0.3.2). The served library runs
// an Android ffmpeg executable and loads a native CPU check, neither of which can run on this JVM
// host, so here it behaves as on a device the library does not support.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class FFmpeg {
    private static FFmpeg instance;

    private FFmpeg() {
    }

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Always throws, as the library does on a device whose CPU it has no binary for.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        throw new FFmpegNotSupportedException("Device not supported");
    }

    /**
     * Reports the command as failed, as the library does when the binary can't be run.
     */
    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        handler.onStart();
        handler.onFailure("ffmpeg can't run on this device");
        handler.onFinish();
    }
}
