/*
 * Checks under Robolectric how DisplayRate chooses the window's preferred display mode for a frame
 * rate and how it restores the previous one. The init block gives the default display six modes
 * with known refresh rates. It also sets the preferred mode id to 7, which none of those modes
 * has, so an untouched preference can be told apart from one DisplayRate wrote. Tests call
 * DisplayRate.request with the activity and a rate, and DisplayRate.release with a delay in
 * milliseconds, then read the outcome through preferred. Delayed releases are driven by advancing
 * the main looper's clock.
 */
package expo.modules.vlc

import android.app.Activity
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowDisplayManager.ModeBuilder.modeBuilder

@RunWith(RobolectricTestRunner::class)
class DisplayRateTest {
    /**
     * Robolectric creates, starts and resumes this Activity; each test instance gets its own.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val display = activity.windowManager.defaultDisplay

    /**
     * The setter assigns the attributes back to the window, because that assignment, not changing
     * the returned LayoutParams alone, is what makes the window apply a change.
     */
    private var preferred: Int
        get() = activity.window.attributes.preferredDisplayModeId
        set(id) { activity.window.attributes = activity.window.attributes.apply { preferredDisplayModeId = id } }

    init {
        // Mode 0 is the current one, 60 Hz; the app preferred mode 7 before any switch.
        val (w, h) = display.mode.physicalWidth to display.mode.physicalHeight
        // Every mode but 3 keeps the display's own resolution. Mode 3's 48 Hz is close to twice
        // 23.976 but doubles both sides, so it is never expected to be chosen.
        ShadowDisplayManager.setSupportedModes(display.displayId,
            modeBuilder(0).setWidth(w).setHeight(h).setRefreshRate(60f).build(),
            modeBuilder(1).setWidth(w).setHeight(h).setRefreshRate(23.976f).build(),
            modeBuilder(2).setWidth(w).setHeight(h).setRefreshRate(47.952f).build(),
            modeBuilder(3).setWidth(w * 2).setHeight(h * 2).setRefreshRate(48f).build(),
            modeBuilder(4).setWidth(w).setHeight(h).setRefreshRate(50f).build(),
            modeBuilder(5).setWidth(w).setHeight(h).setRefreshRate(120f).build(),
        )
        preferred = 7
    }

    @After
    fun restore() = DisplayRate.release(0)

    @Test
    fun requestPrefersTheHighestFittingModeOfTheSameResolutionAndReleaseRestores() {
        // 23.976 fps fits both mode 1 (23.976 Hz) and mode 2 (47.952 Hz, twice it), and the higher
        // one, 2, is expected.
        DisplayRate.request(activity, 23.976f)
        assertEquals(2, preferred)
        // While already switched, 25 fps moves to mode 4, because 50 Hz is twice 25.
        DisplayRate.request(activity, 25f)
        assertEquals(4, preferred)
        // The mode before the first switch is the one restored.
        DisplayRate.release(0)
        assertEquals(7, preferred)
    }

    @Test
    fun requestChangesNothingOutsideTheRangeOrWhenNoOtherModeFits() {
        // 11.988 and 120 fps, which modes would fit, are outside 23..61; 30 fps already fits 60 Hz; nothing fits 27.
        for (fps in listOf(11.988f, 120f, 30f, 27f)) DisplayRate.request(activity, fps)
        assertEquals(7, preferred)
    }

    @Test
    fun delayedReleaseRestoresAfterItsDelayUnlessANewRequestCancelsIt() {
        DisplayRate.request(activity, 23.976f)
        DisplayRate.release(1000)
        // The release waits its 1000 ms on the main looper: after 999 ms mode 2 still holds, and
        // one more millisecond restores 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
        assertEquals(2, preferred)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(7, preferred)
        DisplayRate.request(activity, 23.976f)
        DisplayRate.release(1000)
        // This request comes while a release is pending and must cancel it, so even 2000 ms later
        // mode 2 is still set.
        DisplayRate.request(activity, 23.976f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(2, preferred)
    }
}
