// Stand-in for the ExoPlayer 2.8-era API (com.google.android.exoplayer:exoplayer-core 2.8), not served
// here at a matching version; backed by android.media.MediaMetadataRetriever.
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;

    int STATE_BUFFERING = 2;

    int STATE_READY = 3;

    void addListener(EventListener listener);

    interface EventListener {

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPositionDiscontinuity(int reason);

        void onPlayerError(ExoPlaybackException error);
    }

    /**
     * An EventListener that does nothing, for overriding only the events needed.
     */
    abstract class DefaultEventListener implements EventListener {

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }
    }
}
