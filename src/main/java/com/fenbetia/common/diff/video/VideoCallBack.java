/*
 * Empty subclass of GSYSampleCallBack that inherits its sample callback behaviour unchanged.
 */
package com.fenbetia.common.diff.video;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

public class VideoCallBack extends GSYSampleCallBack {
}
