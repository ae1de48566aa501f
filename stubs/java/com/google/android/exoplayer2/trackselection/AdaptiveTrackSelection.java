// Stand-in for the ExoPlayer 2.8-era API (com.google.android.exoplayer:exoplayer-core 2.8), not served
// here at a matching version; backed by android.media.MediaMetadataRetriever.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * Track choice by bandwidth matters only for adaptive streams; a local file has one track.
 */
public class AdaptiveTrackSelection {

    public static class Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
