// Stand-in for the ExoPlayer 2.8-era API (com.google.android.exoplayer:exoplayer-core 2.8), not served
// here at a matching version; backed by android.media.MediaMetadataRetriever.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares a media source by reading its duration with MediaMetadataRetriever on a worker thread,
 * and reports to the listeners on the thread that made the player (the main thread if it has no
 * looper): loading on, buffering, then ready with loading off, or an error. It never plays sound.
 */
public class SimpleExoPlayer implements Player {

    /**
     * What getDuration gives while the duration is unknown (C.TIME_UNSET).
     */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;

    private final Handler handler;

    private final List<EventListener> listeners = new ArrayList<>();

    private boolean playWhenReady;

    private long duration = TIME_UNSET;

    private int prepareCount;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Only stores the flag, which is passed back in the state callbacks. In ExoPlayer, true makes
     * a ready player start playing; nothing ever plays here.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The DataSource.Factory given to the media source is ignored. The uri is read only through
     * MediaMetadataRetriever with the application context, and ExoPlayer's extractors and track
     * selection take no part.
     */
    public void prepare(final ExtractorMediaSource mediaSource) {
        final int id;
        synchronized (this) {
            id = ++prepareCount;
        }
        duration = TIME_UNSET;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerStateChanged(playWhenReady, STATE_BUFFERING);
                    listener.onLoadingChanged(true);
                }
            }
        });
        new Thread("ExoPlayer-prepare") {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                long read = TIME_UNSET;
                RuntimeException failure = null;
                try {
                    retriever.setDataSource(context, mediaSource.getUri());
                    String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (value != null) {
                        read = Long.parseLong(value);
                    }
                } catch (RuntimeException e) {
                    failure = e;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                final long result = read;
                final RuntimeException error = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != prepareCount) {
                            return;
                        }
                        if (error == null) {
                            duration = result;
                        }
                        for (EventListener listener : new ArrayList<>(listeners)) {
                            if (error != null) {
                                listener.onPlayerError(new ExoPlaybackException(error));
                                listener.onPlayerStateChanged(playWhenReady, STATE_IDLE);
                            } else {
                                listener.onPlayerStateChanged(playWhenReady, STATE_READY);
                                listener.onLoadingChanged(false);
                            }
                        }
                    }
                });
            }
        }.start();
    }
}
