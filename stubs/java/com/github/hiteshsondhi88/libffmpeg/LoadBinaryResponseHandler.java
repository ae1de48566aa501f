// Stand-in for FFmpeg Android Java (com.writingminds:FFmpegAndroid 0.3.2): the callbacks of
// FFmpeg.loadBinary, empty until overridden.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onFailure() {
    }
}
