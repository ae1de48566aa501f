// Stand-in for GSYVideoPlayer 6.x (com.shuyu:gsyVideoPlayer-java), not served by any registry here.
package com.shuyu.gsyvideoplayer.player;

/**
 * Where the app chooses the player engine; this stand-in has only one, so the choice is not kept.
 */
public class PlayerFactory {

    public static void setPlayManager(Class<?> playManager) {
    }
}
