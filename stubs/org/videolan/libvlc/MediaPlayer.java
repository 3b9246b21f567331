// Stand-in for libVLC, whose native engine can't load on the JVM: a media player that keeps the state it is
// told and answers from it, sending its events to the listener on the main thread. What only a decoder knows
// (length, seekability, tracks) and the events only a decoder raises are set and sent by whoever plays the
// engine's part, through the members marked "engine".
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {
    public static class Event {
        /**
         * These codes differ from libVLC's own event codes, so only the names match.
         */
        public static final int Buffering = 1, Playing = 2, Paused = 3, Stopped = 4, EndReached = 5,
                EncounteredError = 6, Vout = 7, ESAdded = 8, ESSelected = 9, TimeChanged = 10;
        public final int type;

        public Event(int type) { this.type = type; }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    /**
     * Only three of libVLC's scale types; its enum also has fixed-ratio and original-size types.
     */
    public enum ScaleType { SURFACE_BEST_FIT, SURFACE_FIT_SCREEN, SURFACE_FILL }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final LibVLC libVLC;
    private volatile EventListener listener;
    private VLCVideoLayout layout;
    private boolean textureView;
    private Media media;
    private volatile boolean playing, released;
    private boolean seekable;
    private int volume = 100;
    private float position, rate = 1f;
    private long time, length;
    private int audioTrack = -1, spuTrack = -1, videoTrack = -1;
    private TrackDescription[] audioTracks, spuTracks, videoTracks;
    private ScaleType videoScale = ScaleType.SURFACE_BEST_FIT;

    public MediaPlayer(LibVLC libVLC) { this.libVLC = libVLC; }

    public LibVLC getLibVLC() { return libVLC; }

    /**
     * Ignores the display manager and the subtitles flag and creates no surfaces; libVLC's
     * attachViews sets up the layout's video surface and, when asked, a subtitles surface.
     */
    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean subtitles, boolean textureView) {
        this.layout = layout;
        this.textureView = textureView;
        layout.player = this;
    }

    public void detachViews() {
        if (layout != null) layout.player = null;
        layout = null;
    }

    public boolean isTextureView() { return textureView; }

    public void setEventListener(EventListener listener) { this.listener = listener; }

    public Media getMedia() { return media; }

    /** A new media stops what was playing. */
    public void setMedia(Media media) {
        this.media = media;
        playing = false;
        position = 0f;
        time = 0;
    }

    public void play() {
        if (media == null || playing) return;
        playing = true;
        sendEvent(Event.Playing);
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        sendEvent(Event.Paused);
    }

    public void stop() {
        playing = false;
        sendEvent(Event.Stopped);
    }

    public void release() { released = true; }

    public boolean isReleased() { return released; }

    public boolean isPlaying() { return playing; }

    public boolean isSeekable() { return seekable; }

    public void setVolume(int volume) { this.volume = volume; }

    public int getVolume() { return volume; }

    public float getPosition() { return position; }

    /** Moves the time to position × length. */
    public void setPosition(float position) {
        this.position = position;
        time = (long) (position * length);
    }

    public long getTime() { return time; }

    public long getLength() { return length; }

    public float getRate() { return rate; }

    public void setRate(float rate) { this.rate = rate; }

    public ScaleType getVideoScale() { return videoScale; }

    public void setVideoScale(ScaleType videoScale) { this.videoScale = videoScale; }

    public int getAudioTrack() { return audioTrack; }

    public void setAudioTrack(int id) { audioTrack = id; }

    public int getSpuTrack() { return spuTrack; }

    public void setSpuTrack(int id) { spuTrack = id; }

    public int getVideoTrack() { return videoTrack; }

    public void setVideoTrack(int id) { videoTrack = id; }

    public TrackDescription[] getAudioTracks() { return audioTracks; }

    public TrackDescription[] getSpuTracks() { return spuTracks; }

    public TrackDescription[] getVideoTracks() { return videoTracks; }

    /** Engine: the media's length in milliseconds. */
    public void setLength(long length) { this.length = length; }

    /** Engine: whether the media can seek. */
    public void setSeekable(boolean seekable) { this.seekable = seekable; }

    /** Engine: the media's tracks; null where it has none. */
    public void setTracks(TrackDescription[] audio, TrackDescription[] spu, TrackDescription[] video) {
        audioTracks = audio;
        spuTracks = spu;
        videoTracks = video;
    }

    /** Engine: sends an event to the listener on the main thread, as libVLC does. */
    public void sendEvent(int type) {
        main.post(() -> {
            EventListener l = listener;
            if (l != null) l.onEvent(new Event(type));
        });
    }
}
