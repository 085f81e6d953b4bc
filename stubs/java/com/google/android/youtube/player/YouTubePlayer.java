// Stand-in for the YouTube Android Player API: a player that keeps the cued video, the fullscreen flag and its
// listeners; it plays nothing.
package com.google.android.youtube.player;

public class YouTubePlayer {

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    private String cuedVideoId;
    private boolean fullscreen;
    private OnFullscreenListener fullscreenListener;
    private PlaybackEventListener playbackEventListener;

    YouTubePlayer() {
    }

    /** Loads the video without playing it. */
    public void cueVideo(String videoId) {
        cuedVideoId = videoId;
    }

    /** A cued video is not playing, so there is nothing to pause. */
    public void pause() {
    }

    public void setFullscreen(boolean fullscreen) {
        if (this.fullscreen != fullscreen) {
            this.fullscreen = fullscreen;
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }
    }

    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackEventListener = listener;
    }
}
