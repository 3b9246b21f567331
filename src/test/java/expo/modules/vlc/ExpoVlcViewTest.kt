/*
 * Tests ExpoVlcView's props, events and lifecycle through a Host, which builds the module from the
 * config file. The player underneath is the stub libVLC MediaPlayer: the tests read the state it
 * was told and send the events a decoder would. Props go through host.set and engine events
 * through send, and both then idle the main looper, because the player posts every event there.
 * Most tests start from playing(), which sets the given props first and the source last, so that
 * props such as networkCaching, paused or startPosition are already in place when playback starts.
 * Assertions look at the player, the view's keepScreenOn flag and the recorded events in order.
 */
package expo.modules.vlc

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.videolan.libvlc.MediaPlayer.Event
import org.videolan.libvlc.MediaPlayer.ScaleType
import org.videolan.libvlc.MediaPlayer.TrackDescription

@RunWith(RobolectricTestRunner::class)
class ExpoVlcViewTest {
    private fun playing(vararg props: Pair<String, Any?>) = Host().apply {
        for ((name, value) in props) set(name, value)
        set("source", mapOf("uri" to "file:///tmp/a.mkv"))
    }

    /**
     * sendEvent only posts to the main looper, so the idle is what delivers the event to the view
     * before the next assertion.
     */
    private fun Host.send(type: Int) { player.sendEvent(type); idle() }

    @Test
    fun registersTheModuleThatTheConfigLists() {
        val host = Host()
        assertEquals("ExpoVlc", host.definition.name)
        assertEquals(ExpoVlcView::class, host.viewDefinition.viewClass)
        assertEquals(listOf("onLoad", "onError", "onEnd", "onBuffering", "onProgress", "onTracks"), host.viewDefinition.events)
        // Props are compared as a set, so their declared order, which ExpoVlcExample relies on to
        // set networkCaching before source, isn't checked here. Events are compared as a list, in
        // their declared order.
        assertEquals(
            setOf("networkCaching", "source", "audioTrack", "subtitleTrack", "videoTrack", "paused", "muted", "seek",
                "startPosition", "rate", "scaleMode"),
            host.viewDefinition.props.keys,
        )
    }

    @Test
    fun sourcePlaysWithCachingAndReportsLoad() {
        val host = playing()
        assertEquals("file:///tmp/a.mkv", host.player.media.uri.toString())
        // With no networkCaching prop the view uses 800 ms, and the same value goes into both the
        // network and the live option.
        assertEquals(listOf(":network-caching=800", ":live-caching=800"), host.player.media.options)
        assertTrue(host.player.isPlaying)
        // Starting playback alone yields onLoad then onTracks, with no engine event sent by the
        // test and no tracks set on the stub.
        assertEquals(listOf("onLoad", "onTracks"), host.names())
        assertTrue(host.view.keepScreenOn)
    }

    @Test
    fun sourceWithoutStringUriChangesNothing() {
        val host = playing()
        // A null source, a map with no uri and a non-string uri are each ignored: the media stays
        // a.mkv and nothing new is sent.
        for (source in listOf(null, mapOf<String, Any?>(), mapOf("uri" to 5))) host.set("source", source)
        assertEquals("file:///tmp/a.mkv", host.player.media.uri.toString())
        assertEquals(listOf("onLoad", "onTracks"), host.names())
    }

    @Test
    fun networkCachingIsClampedAndUsedByTheNextSource() {
        // 100 is raised to 300 and 60000 lowered to 40000, so caching is clamped to 300..40000 ms.
        // A change applies only to the next source, because the playing media's options stay as
        // they were built.
        val host = playing("networkCaching" to 100)
        assertEquals(listOf(":network-caching=300", ":live-caching=300"), host.player.media.options)
        host.set("networkCaching", 60000)
        assertEquals(":network-caching=300", host.player.media.options[0])
        host.set("source", mapOf("uri" to "file:///tmp/b.mkv"))
        assertEquals(listOf(":network-caching=40000", ":live-caching=40000"), host.player.media.options)
    }

    @Test
    fun pausedPausesAndResumes() {
        val host = playing()
        host.set("paused", true)
        assertFalse(host.player.isPlaying)
        assertFalse(host.view.keepScreenOn)
        host.set("paused", false)
        assertTrue(host.player.isPlaying)
        assertTrue(host.view.keepScreenOn)
    }

    @Test
    fun pausedBeforePlaybackIsHonouredOnPlaying() {
        // paused is set before source, so the view must pause once playback starts. Only onLoad
        // and onTracks are recorded, so the pause adds no event.
        val host = playing("paused" to true)
        assertFalse(host.player.isPlaying)
        assertFalse(host.view.keepScreenOn)
        assertEquals(listOf("onLoad", "onTracks"), host.names())
    }

    @Test
    fun mutedSetsTheVolume() {
        val host = playing("muted" to true)
        // Muting works through the volume: 0 when muted, 100 when not.
        assertEquals(0, host.player.volume)
        host.set("muted", false)
        assertEquals(100, host.player.volume)
    }

    @Test
    fun seekOncePerSeqAndOnlyWithinRange() {
        val host = playing()
        host.player.length = 100_000
        // With length 100000 ms, frac 0.5 moves the stub to position 0.5 and, through its
        // setPosition, to time 50000 ms.
        host.set("seek", mapOf("frac" to 0.5, "seq" to 1))
        assertEquals(0.5f, host.player.position)
        assertEquals(50_000L, host.player.time)
        // The same seq again counts as a repeat and is ignored even with a different frac.
        host.set("seek", mapOf("frac" to 0.2, "seq" to 1))
        assertEquals(0.5f, host.player.position)
        // An out-of-range frac is ignored but uses up its seq.
        host.set("seek", mapOf("frac" to 1.2, "seq" to 2))
        host.set("seek", mapOf("frac" to 0.2, "seq" to 2))
        assertEquals(0.5f, host.player.position)
        // A payload missing either field does nothing, and leaves its seq unused.
        for (payload in listOf(null, mapOf("frac" to 0.3), mapOf("seq" to 3))) host.set("seek", payload)
        assertEquals(0.5f, host.player.position)
        host.set("seek", mapOf("frac" to 0.3, "seq" to 3))
        assertEquals(0.3f, host.player.position)
    }

    @Test
    fun startPositionIsAppliedOncePerSource() {
        // 0.25 is applied when the source starts. The pause and resume after the user moved to 0.6
        // must not apply it again, but a new source does.
        val host = playing("startPosition" to 0.25)
        assertEquals(0.25f, host.player.position)
        host.player.position = 0.6f
        host.set("paused", true)
        host.set("paused", false)
        assertEquals(0.6f, host.player.position)
        host.set("source", mapOf("uri" to "file:///tmp/b.mkv"))
        assertEquals(0.25f, host.player.position)
    }

    @Test
    fun rateIsClamped() {
        val host = playing()
        // 2 is kept, 8.0 is lowered to 4 and 0.1 raised to 0.25, so rates are clamped to 0.25..4.
        for ((rate, told) in listOf(2 to 2f, 8.0 to 4f, 0.1 to 0.25f)) {
            host.set("rate", rate)
            assertEquals(told, host.player.rate)
        }
    }

    @Test
    fun tracksAreSelectedAndListed() {
        val host = playing()
        host.player.setTracks(
            arrayOf(TrackDescription(1, "English"), TrackDescription(2, null)),
            arrayOf(TrackDescription(3, "Subs")),
            arrayOf(TrackDescription(4, "Video")),
        )
        host.set("audioTrack", 2)
        host.set("subtitleTrack", 3)
        host.set("videoTrack", 4)
        // Three onTracks are expected: one from starting, then one each for ESAdded and
        // ESSelected; setting the three track props sends none.
        host.send(Event.ESAdded)
        host.send(Event.ESSelected)
        assertEquals(listOf("onLoad", "onTracks", "onTracks", "onTracks"), host.names())
        // Track 2's null name is listed as an empty string. The active ids are the ones the props
        // told the player.
        assertEquals(
            mapOf(
                "audio" to listOf(mapOf("id" to 1, "name" to "English"), mapOf("id" to 2, "name" to "")),
                "subtitle" to listOf(mapOf("id" to 3, "name" to "Subs")),
                "video" to listOf(mapOf("id" to 4, "name" to "Video")),
                "audioActive" to 2, "subtitleActive" to 3, "videoActive" to 4,
            ),
            host.events.last().second,
        )
    }

    @Test
    fun scaleModeMapsToLibVlcScaleTypes() {
        val host = playing()
        // fill maps to SURFACE_FIT_SCREEN and stretch to SURFACE_FILL, while null or an unknown
        // name falls back to SURFACE_BEST_FIT. fill appears twice so that a return from best fit
        // to fill is checked too.
        for ((mode, scale) in listOf("fill" to ScaleType.SURFACE_FIT_SCREEN, "stretch" to ScaleType.SURFACE_FILL,
                null to ScaleType.SURFACE_BEST_FIT, "fill" to ScaleType.SURFACE_FIT_SCREEN,
                "banana" to ScaleType.SURFACE_BEST_FIT)) {
            host.set("scaleMode", mode)
            assertEquals(scale, host.player.videoScale)
        }
    }

    @Test
    fun zoomedModeIsReappliedOnVoutAndTrackEventsButFitIsLeftAlone() {
        val host = playing()
        // In the default fit mode a Vout leaves alone a scale that was set on the player behind
        // the view's back. Once fill is chosen, Vout and ESAdded each put SURFACE_FIT_SCREEN back
        // after the player has been reset to best fit.
        host.player.videoScale = ScaleType.SURFACE_FILL
        host.send(Event.Vout)
        assertEquals(ScaleType.SURFACE_FILL, host.player.videoScale)
        host.set("scaleMode", "fill")
        for (type in listOf(Event.Vout, Event.ESAdded)) {
            host.player.videoScale = ScaleType.SURFACE_BEST_FIT
            host.send(type)
            assertEquals(ScaleType.SURFACE_FIT_SCREEN, host.player.videoScale)
        }
    }

    @Test
    fun tvLayoutIsLaidOutAgainAfterZoomChanges() {
        setTelevision()
        val host = playing()
        // The view gets a new width without laying out its child; only measureAndLayout lays it out.
        host.set("scaleMode", "fill")
        host.view.right = 200
        host.layout.requestLayout()
        host.idle()
        assertEquals(200, host.layout.width)
        // Going back to fit is a zoom change too, so it must lay the child out at once to the
        // view's new width of 150, without any requestLayout from the test.
        host.view.right = 150
        host.set("scaleMode", "fit")
        assertEquals(150, host.layout.width)
    }

    @Test
    fun playbackEventsAreReported() {
        val host = playing()
        // Length goes first, so that setPosition(0.25) gives the stub a time of 0.25 × 120000 =
        // 30000 ms. events[2] and [3] follow onLoad and onTracks.
        host.player.length = 120_000
        host.player.position = 0.25f
        host.send(Event.Buffering)
        host.send(Event.TimeChanged)
        assertEquals("onBuffering" to emptyMap<String, Any?>(), host.events[2])
        // Maps compare their values by type too, so the view must send the position as a Double
        // and both times as Ints.
        assertEquals("onProgress" to mapOf("position" to 0.25, "timeMs" to 30_000, "durationMs" to 120_000), host.events[3])
        // Each case starts from Playing, with the screen kept on, and checks that the next event
        // turns it off. EndReached and EncounteredError each send one event, and Paused and
        // Stopped send none.
        for ((type, events) in listOf(
                Event.EndReached to listOf("onEnd" to emptyMap()),
                Event.EncounteredError to listOf("onError" to mapOf("message" to "Playback error")),
                Event.Paused to emptyList(), Event.Stopped to emptyList<Pair<String, Map<String, Any?>>>())) {
            host.send(Event.Playing)
            assertTrue(host.view.keepScreenOn)
            host.events.clear()
            host.send(type)
            assertFalse(host.view.keepScreenOn)
            assertEquals(events, host.events)
        }
    }

    @Test
    fun backgroundPausesEveryViewAndMutesOnlyStreamsThatCantSeek() {
        // file is seekable; stream was muted and then unmuted, while mutedStream stays muted. Both
        // streams can't seek, that being the stub's default.
        val file = playing().apply { player.isSeekable = true }
        val stream = playing("muted" to true).apply { set("muted", false) }
        val mutedStream = playing("muted" to true)
        // Each Host builds its own module, yet one module's hook must pause all three views, so
        // the views it reaches are shared across module instances. file keeps volume 100, while
        // both streams go to 0.
        file.definition.onActivityEntersBackground!!()
        file.idle()
        for (host in listOf(file, stream, mutedStream)) {
            assertFalse(host.player.isPlaying)
            assertFalse(host.view.keepScreenOn)
        }
        assertEquals(listOf(100, 0, 0), listOf(file, stream, mutedStream).map { it.player.volume })
        file.definition.onActivityEntersForeground!!()
        file.idle()
        // Only the background mute is undone, back to the user's muted choice.
        assertEquals(listOf(100, 100, 0), listOf(file, stream, mutedStream).map { it.player.volume })
        // The foreground doesn't resume playback.
        assertFalse(stream.player.isPlaying)
        // The background pause doesn't outlast the foreground: with paused still false, a new source plays.
        stream.set("source", mapOf("uri" to "file:///tmp/b.mkv"))
        assertTrue(stream.player.isPlaying)
    }

    @Test
    fun explicitMuteSupersedesTheBackgroundMute() {
        val stream = playing()
        stream.definition.onActivityEntersBackground!!()
        // Unmuting and a volume of 42, both while in the background, mean the foreground must
        // leave the volume as it is instead of undoing its own mute.
        stream.set("muted", false)
        stream.player.setVolume(42)
        stream.definition.onActivityEntersForeground!!()
        stream.idle()
        assertEquals(42, stream.player.volume)
    }

    @Test
    fun releaseDetachesStopsAndReleasesOnceAndSettersDoNothingAfter() {
        val destroyed = playing()
        val detached = playing()
        // destroyed goes through the destroy hook, while detached is only removed from its parent.
        // Both must end released and detached, and afterwards props and engine events must change
        // nothing and send nothing.
        destroyed.viewDefinition.onViewDestroys!!(destroyed.view)
        (detached.view.parent as ViewGroup).removeView(detached.view)
        for (host in listOf(destroyed, detached)) {
            host.awaitRelease()
            assertTrue(host.player.isReleased && host.player.libVLC.isReleased)
            assertFalse(host.player.isPlaying)
            assertNull(host.layout.player)
            assertFalse(host.view.keepScreenOn)
            // Before the release, rate 2 would give 2 and the new source would replace a.mkv.
            host.set("rate", 2)
            host.set("source", mapOf("uri" to "file:///tmp/b.mkv"))
            host.send(Event.EndReached)
            assertEquals(1f, host.player.rate)
            assertEquals("file:///tmp/a.mkv", host.player.media.uri.toString())
            assertEquals(listOf("onLoad", "onTracks"), host.names())
        }
    }

    @Test
    fun tvLayoutByUiMode() {
        // isTextureView is the flag the view passed to attachViews: false outside TV mode, and
        // true in TV mode, where the view also opts out of Android layout.
        assertFalse(Host().player.isTextureView)
        setTelevision()
        val host = Host()
        assertTrue(host.player.isTextureView)
        assertFalse(host.view.shouldUseAndroidLayout)
    }

    @Test
    fun tvLayoutByTheAppsMetaData() {
        val app = RuntimeEnvironment.getApplication()
        // The flag goes into the app's application meta-data through Robolectric's package manager
        // shadow.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putBoolean("com.zalberio.play.FORCE_TV_LAYOUT", true) }
        // The meta-data is read once per process; this test starts it anew.
        val cache = ExpoVlcView::class.java.getDeclaredField("forcedTvLayout").apply { isAccessible = true }
        // forcedTvLayout is a static field, so the receiver is null. Clearing it before and after
        // keeps this test from reading, or leaving behind, a cached value.
        cache.set(null, null)
        try {
            val host = Host()
            assertTrue(host.player.isTextureView)
            assertFalse(host.view.shouldUseAndroidLayout)
        } finally {
            cache.set(null, null)
        }
    }

    /**
     * Applies to Hosts created after this call within the same test.
     */
    private fun setTelevision() {
        val uiModeManager = RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
    }
}
