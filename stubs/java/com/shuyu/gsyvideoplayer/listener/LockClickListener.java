// Stand-in for GSYVideoPlayer 6.x (com.shuyu:gsyVideoPlayer-java), not served by any registry here.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {

    void onClick(View view, boolean lock);
}
