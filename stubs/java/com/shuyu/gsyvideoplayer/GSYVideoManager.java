// Stand-in for GSYVideoPlayer 6.x (com.shuyu:gsyVideoPlayer-java), not served by any registry here.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Knows the player that started last, so that all playing can be stopped at once.
 */
public class GSYVideoManager {

    private static GSYVideoPlayer sCurrentPlayer;

    public static void setCurrentPlayer(GSYVideoPlayer player) {
        sCurrentPlayer = player;
    }

    public static void releaseAllVideos() {
        GSYVideoPlayer player = sCurrentPlayer;
        sCurrentPlayer = null;
        if (player != null) {
            player.release();
        }
    }
}
