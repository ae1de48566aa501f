// Stand-in for FFmpeg Android Java (com.writingminds:FFmpegAndroid 0.3.2): the callbacks of
// FFmpeg.execute, empty until overridden.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onSuccess(String message) {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }

    public void onStart() {
    }

    public void onFinish() {
    }
}
