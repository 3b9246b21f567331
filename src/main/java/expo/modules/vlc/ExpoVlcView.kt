/*
 * Hosts a libVLC media player inside an Expo native view and sends its playback events to
 * JavaScript as map events. Prop setters record the wanted state (paused, muted, start position,
 * scale mode, caching) and push it to the player. The event listener reapplies parts of that state
 * when playback starts or streams change. A companion registry of live views lets the two
 * background methods act on every unreleased view on the main thread. Detaching from the window
 * releases the player once, and after that the setters that touch the player return early.
 */
package expo.modules.vlc

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.MapEventDispatcher
import expo.modules.kotlin.views.ExpoView
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Native view: a libVLC player rendering into libVLC's own video layout.
 * The player gets the layout directly via attachViews.
 */
class ExpoVlcView(
    context: Context,
    appContext: AppContext,
) : ExpoView(context, appContext) {

    // Events emitted to JS.
    private val onLoad by MapEventDispatcher()
    private val onError by MapEventDispatcher()
    private val onEnd by MapEventDispatcher()
    private val onBuffering by MapEventDispatcher()
    private val onProgress by MapEventDispatcher()
    /**
     * Carries the audio, subtitle and video track lists plus the active id of each kind; see
     * emitTracks.
     */
    private val onTracks by MapEventDispatcher()

    // One libVLC instance per view.
    private val libVLC = LibVLC(
        context,
        arrayListOf("--network-caching=800", "--live-caching=800"),
    )
    /**
     * Bound to this view's own libVLC; releasePlayer stops and releases both together, the player
     * first.
     */
    private val mediaPlayer = MediaPlayer(libVLC)

    // libVLC-owned video layout, the view it renders into.
    private val videoLayout = VLCVideoLayout(context)
    /**
     * Set once by releasePlayer and never reset, so the setters and the background methods leave a
     * released player alone.
     */
    private var released = false

    // Pending user scale mode.
    private var scaleMode = "fit"
    // True while a non-'fit' mode is active.
    private var scaleZoomed = false

    init {
        // Registers the view for pauseAllForBackground; the weak keys do not keep a dropped view
        // reachable.
        synchronized(live) { live.add(this) }

        addView(videoLayout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        // Subtitles are passed as false, and the TV check is the fourth argument, so the attach
        // differs between TV and other devices.
        mediaPlayer.attachViews(videoLayout, null, false, isTelevision(context))
        mediaPlayer.setEventListener { event ->
            when (event.type) {
                MediaPlayer.Event.Buffering -> onBuffering(emptyMap())
                MediaPlayer.Event.Playing -> {
                    // Apply the start position once per source.
                    if (!didSeekStart && startFraction > 0f) {
                        didSeekStart = true
                        mediaPlayer.position = startFraction
                    }
                    // setSource always calls play(), so a paused prop or background pause is
                    // applied here, once playback has actually started.
                    if (wantPaused) mediaPlayer.pause()
                    setKeepScreenOn(!wantPaused)
                    onLoad(emptyMap())
                    emitTracks()
                    // Unforced, this only acts when a zoomed mode is set.
                    applyScale()
                }
                MediaPlayer.Event.Paused, MediaPlayer.Event.Stopped ->
                    setKeepScreenOn(false)
                MediaPlayer.Event.EndReached -> {
                    setKeepScreenOn(false)
                    onEnd(emptyMap())
                }
                MediaPlayer.Event.EncounteredError -> {
                    setKeepScreenOn(false)
                    onError(mapOf("message" to "Playback error"))
                }
                MediaPlayer.Event.Vout -> applyScale()
                // A new or selected stream changes the track lists, and a new video stream may
                // need the scale set again.
                MediaPlayer.Event.ESAdded, MediaPlayer.Event.ESSelected -> { emitTracks(); applyScale() }
                // position is the 0..1 fraction; time and length are milliseconds cut to Int.
                MediaPlayer.Event.TimeChanged ->
                    onProgress(mapOf(
                        "position" to mediaPlayer.position.toDouble(),
                        "timeMs" to mediaPlayer.time.toInt(),
                        "durationMs" to mediaPlayer.length.toInt(),
                    ))
            }
        }
    }

    /**
     * Off on TV, where requestLayout and setScaleMode add their own posted layout passes.
     */
    override val shouldUseAndroidLayout: Boolean
        get() = !isTelevision(context)

    private fun pauseForBackground() {
        if (released) return
        // wantPaused makes a later Playing event pause again until restoreAfterBackground runs.
        wantPaused = true
        try {
            if (mediaPlayer.isPlaying) mediaPlayer.pause()
            // Streams that can't be paused meaningfully are muted instead.
            if (!mediaPlayer.isSeekable) {
                mediaPlayer.setVolume(0)
                bgMuted = true
            }
        } catch (_: Exception) {}
        setKeepScreenOn(false)
    }

    private fun restoreAfterBackground() {
        // The background pause isn't resumed, but later playback follows the paused prop again.
        // Only a background auto-mute is undone, and the user's muted choice is restored rather
        // than full volume.
        if (released) return
        // Returns to the user's paused prop but does not call play().
        wantPaused = userPaused
        if (!bgMuted) return
        bgMuted = false
        try { mediaPlayer.setVolume(if (wantMuted) 0 else 100) } catch (_: Exception) {}
    }

    override fun requestLayout() {
        super.requestLayout()
        // While zoomed on TV, each layout request also posts a measureAndLayout pass after it.
        if (scaleZoomed && !shouldUseAndroidLayout)
            post { measureAndLayout() }
    }

    // True on an Android TV device, or when the manifest forces the TV layout.
    private fun isTelevision(ctx: Context): Boolean =
        (ctx.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)
            ?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            forcesTvLayout(ctx)

    companion object {
        // Boolean manifest meta-data key checked by readForcedTvLayout.
        private const val FORCE_TV_LAYOUT = "com.zalberio.play.FORCE_TV_LAYOUT"

        // Fixed per process, so cached after the first read.
        @Volatile private var forcedTvLayout: Boolean? = null

        // Weak-keyed set of unreleased views; every access is synchronized on it.
        private val live: MutableSet<ExpoVlcView> = Collections.newSetFromMap(WeakHashMap<ExpoVlcView, Boolean>())
        private val mainHandler = Handler(Looper.getMainLooper())
        // Native release runs off the UI thread.
        private val releaser: ExecutorService = Executors.newCachedThreadPool { r ->
            Thread(r, "ExpoVlc-release").apply { isDaemon = true }
        }

        private fun forcesTvLayout(ctx: Context): Boolean =
            forcedTvLayout ?: readForcedTvLayout(ctx).also { forcedTvLayout = it }

        // Missing meta-data, a missing key or a failed lookup all count as false.
        private fun readForcedTvLayout(ctx: Context): Boolean = try {
            ctx.applicationContext.run {
                packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    .metaData?.getBoolean(FORCE_TV_LAYOUT, false) ?: false
            }
        } catch (e: Exception) { false }

        fun pauseAllForBackground() = onMain { forEachLive { it.pauseForBackground() } }
        fun restoreAllAfterBackground() = onMain { forEachLive { it.restoreAfterBackground() } }
        private inline fun forEachLive(block: (ExpoVlcView) -> Unit) {
            // Copies under the lock, so the block runs without holding it and a view leaving the
            // set cannot change the list being walked.
            val snapshot = synchronized(live) { live.toList() }
            snapshot.forEach(block)
        }
        private inline fun onMain(crossinline block: () -> Unit) {
            // Runs inline on the main thread; from any other thread it is posted to the main
            // looper.
            if (Looper.myLooper() == Looper.getMainLooper()) block()
            else mainHandler.post { block() }
        }
    }

    private var wantPaused = false
    private var userPaused = false // the paused prop, which wantPaused returns to on foreground
    private var wantMuted = false
    // Start position, applied on the Playing event. didSeekStart resets per setSource.
    private var startFraction = 0f
    private var didSeekStart = false
    private var netCaching = 800   // mirrors the libVLC ctor --network-caching
    private var bgMuted = false    // background auto-mute we must undo on foreground
    // A seek fires once per seq value.
    private var lastSeekSeq = 0

    fun setSource(uri: String) {
        if (released) return
        // Lets the start position apply again to the new source.
        didSeekStart = false
        val media = Media(libVLC, Uri.parse(uri))
        // Caching is read here, so setNetworkCaching only affects sources set after it.
        media.addOption(":network-caching=$netCaching")
        media.addOption(":live-caching=$netCaching")
        mediaPlayer.media = media
        // Only the local reference is released once the player has the media; play() always
        // follows, and paused is honoured on Playing.
        media.release()
        mediaPlayer.play()
    }

    fun setNetworkCaching(ms: Int) {
        // Clamped to 300..40000 ms, so 100 becomes 300 and 60000 becomes 40000.
        netCaching = ms.coerceIn(300, 40000)
    }

    fun setPaused(paused: Boolean) {
        if (released) return
        wantPaused = paused
        // userPaused is what restoreAfterBackground goes back to.
        userPaused = paused
        if (paused) {
            if (mediaPlayer.isPlaying) mediaPlayer.pause()
            setKeepScreenOn(false)
        } else {
            mediaPlayer.play()
        }
    }

    fun setMuted(muted: Boolean) {
        if (released) return
        wantMuted = muted
        // An explicit mute choice replaces any background mute, so restore will not change the
        // volume afterwards.
        bgMuted = false
        mediaPlayer.setVolume(if (muted) 0 else 100)
    }

    fun setSeek(p: Double, seq: Int) {
        if (released) return
        // Each seq value is used once, even if its position is out of range. For example, seq 3
        // with 1.5 sets lastSeekSeq to 3 and does not seek, and a second seq 3 with 0.5 is
        // ignored. Because lastSeekSeq starts at 0, seq 0 never seeks.
        if (seq == lastSeekSeq) return
        lastSeekSeq = seq
        if (p in 0.0..1.0) mediaPlayer.position = p.toFloat()
    }

    /**
     * Not clamped; only a value above 0 is applied, and only on the Playing event.
     */
    fun setStartPosition(p: Double) { startFraction = p.toFloat() }

    fun setRate(r: Double) {
        if (released) return
        // Clamped to 0.25..4.0, so 8.0 plays at 4x.
        mediaPlayer.rate = r.coerceIn(0.25, 4.0).toFloat()
    }

    fun setAudioTrack(id: Int) {
        if (released) return
        // Ids come from the onTracks event; failures are swallowed.
        try { mediaPlayer.setAudioTrack(id) } catch (_: Exception) {}
    }

    fun setSubtitleTrack(id: Int) {
        if (released) return
        try { mediaPlayer.setSpuTrack(id) } catch (_: Exception) {}
    }

    fun setVideoTrack(id: Int) {
        if (released) return
        try { mediaPlayer.setVideoTrack(id) } catch (_: Exception) {}
    }

    fun setScaleMode(mode: String?) {
        if (released) return
        // null or any unknown string falls back to fit.
        val next = when (mode) { "fill" -> "fill"; "stretch" -> "stretch"; else -> "fit" }
        if (next == scaleMode) return
        val wasZoomed = scaleZoomed
        scaleMode = next
        scaleZoomed = next != "fit"
        // Forced so that fit is written to the player even though scaleZoomed is now false.
        applyScale(force = true)
        // Re-layout once when switching from a zoomed mode back to fit.
        if (wasZoomed && !scaleZoomed && !shouldUseAndroidLayout) post { measureAndLayout() }
    }

    private fun applyScale(force: Boolean = false) {
        if (released) return
        // Unforced calls from player events do nothing in fit mode, leaving the player's scale as
        // it was.
        if (!scaleZoomed && !force) return
        try {
           // fill maps to SURFACE_FIT_SCREEN, stretch to SURFACE_FILL and fit to SURFACE_BEST_FIT.
           mediaPlayer.videoScale = when (scaleMode) {
               "fill" -> MediaPlayer.ScaleType.SURFACE_FIT_SCREEN
               "stretch" -> MediaPlayer.ScaleType.SURFACE_FILL
               else -> MediaPlayer.ScaleType.SURFACE_BEST_FIT
           }
        } catch (_: Exception) {}
    }

    private fun emitTracks() {
        try {
            // Null track arrays become empty lists and null names become empty strings; any
            // failure drops the event.
            onTracks(mapOf(
                "audio" to (mediaPlayer.audioTracks ?: emptyArray()).map { mapOf("id" to it.id, "name" to (it.name ?: "")) },
                "subtitle" to (mediaPlayer.spuTracks ?: emptyArray()).map { mapOf("id" to it.id, "name" to (it.name ?: "")) },
                "video" to (mediaPlayer.videoTracks ?: emptyArray()).map { mapOf("id" to it.id, "name" to (it.name ?: "")) },
                "audioActive" to mediaPlayer.audioTrack,
                "subtitleActive" to mediaPlayer.spuTrack,
                "videoActive" to mediaPlayer.videoTrack,
            ))
        } catch (_: Exception) {}
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releasePlayer()
    }

    /**
     * Runs once, whether it is called directly or from onDetachedFromWindow.
     */
    fun releasePlayer() {
        if (released) return
        released = true
        setKeepScreenOn(false)
        // Leaving the registry keeps the background methods off this view.
        synchronized(live) { live.remove(this) }
        // Detach on the calling thread; stop and release natively off the UI thread.
        try { mediaPlayer.setEventListener(null); mediaPlayer.detachViews() } catch (_: Exception) {}
        // stop and release run on the daemon pool, so the caller does not wait on native teardown.
        releaser.execute {
            try { mediaPlayer.stop(); mediaPlayer.release(); libVLC.release() } catch (_: Exception) {}
        }
    }
}
