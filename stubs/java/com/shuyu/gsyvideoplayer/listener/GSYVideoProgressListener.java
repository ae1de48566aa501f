// Stand-in for GSYVideoPlayer 6.x (com.shuyu:gsyVideoPlayer-java), not served by any registry here.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {

    /**
     * @param progress        percent of the duration played
     * @param secProgress     percent buffered
     * @param currentPosition milliseconds
     * @param duration        milliseconds, 0 while unknown
     */
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
