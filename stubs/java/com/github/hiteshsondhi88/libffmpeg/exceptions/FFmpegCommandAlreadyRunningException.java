// Stand-in for FFmpeg Android Java (com.writingminds:FFmpegAndroid 0.3.2).
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
}
