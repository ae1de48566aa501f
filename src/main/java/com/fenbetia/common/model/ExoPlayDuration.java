/*
 * Request and result for a duration lookup: a file, a url and a duration.
 */
package com.fenbetia.common.model;

import java.io.File;

public class ExoPlayDuration {
    public File file;
    public long duration;
    public String url;

    public ExoPlayDuration() {
    }

    /**
     * Copies all three fields; the copy shares the same File and String references.
     */
    public ExoPlayDuration(ExoPlayDuration mDou) {
        file = mDou.file;
        url = mDou.url;
        duration = mDou.duration;
    }
}
