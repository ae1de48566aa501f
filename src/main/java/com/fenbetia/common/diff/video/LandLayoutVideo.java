package com.fenbetia.common.diff.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * The video player of the detail screens (layout activity_detail_player, id detail_player).
 */
public class LandLayoutVideo extends GSYVideoPlayer {

    public LandLayoutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
