package expo.modules.vlc

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import kotlin.math.abs

/** Switches the display to the supported mode of the same resolution whose
 * refresh rate matches the video frame rate, and restores the previous
 * preferred mode on release, optionally after a delay. */
object DisplayRate {
    private val main = Handler(Looper.getMainLooper())
    private var activity: WeakReference<Activity>? = null
    /**
     * Holds a meaningful value only while changed is true.
     */
    private var saved = 0
    private var changed = false
    private val restore = Runnable { doRestore() }

    fun request(act: Activity, fps: Float) {
        if (fps < 23f || fps > 61f) return
        main.removeCallbacks(restore) // cancel a pending delayed restore
        try {
            val display = act.windowManager.defaultDisplay ?: return
            val m = display.mode ?: return
            // The current mode already fits, so nothing is changed.
            if (fits(m.refreshRate, fps)) return
            // If several modes fit, the highest rate wins, such as 47.952 Hz over 23.976 Hz.
            val best = display.supportedModes
                .filter { it.physicalWidth == m.physicalWidth && it.physicalHeight == m.physicalHeight
                        && fits(it.refreshRate, fps) }
                .maxByOrNull { it.refreshRate } ?: return
            val w = act.window ?: return
            val lp = w.attributes
            // Saved only on the first change, so repeated requests still restore the mode that was
            // preferred before any switch.
            if (!changed) { saved = lp.preferredDisplayModeId; changed = true }
            activity = WeakReference(act) // the Activity whose window gets restored later
            lp.preferredDisplayModeId = best.modeId
            w.attributes = lp
        } catch (e: Exception) {}
    }

    /** delayMs <= 0 restores now; otherwise the restore is posted after delayMs. */
    fun release(delayMs: Long) {
        if (!changed) return
        main.removeCallbacks(restore)
        if (delayMs <= 0) doRestore() else main.postDelayed(restore, delayMs)
    }

    private fun doRestore() {
        if (!changed) return
        changed = false // cleared first: the restore is attempted only once
        try {
            val w = activity?.get()?.window ?: return // Activity gone: nothing to restore
            val lp = w.attributes
            lp.preferredDisplayModeId = saved
            w.attributes = lp
        } catch (e: Exception) {} finally { activity = null }
    }

    // true when the rate is within 0.3% of the frame rate or of twice the frame rate
    private fun fits(rate: Float, fps: Float): Boolean {
        for (k in 1..2)
            // For example, a 59.94 Hz mode fits 29.97 fps at k=2, because 59.94 / 59.94 - 1 = 0,
            // while 60 Hz does not fit 23.976 fps.
            if (abs(rate / (k * fps) - 1f) < 0.003f) return true
        return false
    }
}
