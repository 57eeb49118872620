/*
 * VideoView that calls a PlayPauseListener after each start or pause. The listener is optional,
 * and with none set the view behaves as a plain VideoView.
 */
package com.alveren.habits.models;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells a listener when playback starts or pauses (from code or from the media
 * controller).
 */
public class HabitsCustomVideoView extends VideoView {

    public interface PlayPauseListener {
        void onPlay();

        void onPause();
    }

    /**
     * Only one listener is kept, so setting another replaces the first. Passing null stops the
     * callbacks.
     */
    private PlayPauseListener listener;

    public HabitsCustomVideoView(Context context) {
        super(context);
    }

    public HabitsCustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HabitsCustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (listener != null) {
            // Runs after super.start(), so the listener sees playback already begun.
            listener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Like start, the callback follows the real pause.
        if (listener != null) {
            listener.onPause();
        }
    }
}
