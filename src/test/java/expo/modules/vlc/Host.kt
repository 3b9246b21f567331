/*
 * Builds the module from the first Android module class named in expo-module.config.json, which is
 * read from the working directory. The class is constructed by reflection and its definition is
 * built once per Host. The view is created with an AppContext whose listener both records each
 * event and forwards it, then placed under a parent that ignores layout requests. set and idle
 * both run the main looper, so the events the player posts have reached the view, and been
 * recorded, before a caller reads events.
 */
package expo.modules.vlc

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import java.io.File
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Plays the Expo host's part for the example and the tests, under Robolectric: creates the module that
 * expo-module.config.json lists, creates its view in an Activity, and sets props through the module's
 * recorded definition. Each event the view sends is recorded and handed to [onEvent].
 */
class Host(onEvent: (String, Map<String, Any?>) -> Unit = { _, _ -> }) {
    // Only the first entry of android.modules is used; a missing file or key throws while the Host
    // is built.
    val definition = (Class.forName(
        JSONObject(File("expo-module.config.json").readText())
            .getJSONObject("android").getJSONArray("modules").getString(0)
    ).getDeclaredConstructor().newInstance() as Module).definition()
    val viewDefinition = definition.view!!
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val events = mutableListOf<Pair<String, Map<String, Any?>>>()
    val view = viewDefinition.createView(activity, AppContext().apply {
        eventListener = { _, name, payload -> events += name to payload; onEvent(name, payload) }
    }) as ExpoVlcView
    // The view attaches its player to the libVLC layout that is its child.
    val layout = view.getChildAt(0) as VLCVideoLayout
    // The !! holds only if the view attached its player while it was being constructed.
    val player = layout.player!!

    // Like React Native's, the parent lays nothing out when a view asks: the host sets frames itself.
    init { activity.setContentView(object : FrameLayout(activity) { override fun requestLayout() {} }.apply { addView(view) }) }

    fun set(name: String, value: Any?) {
        // getValue throws for a prop the view doesn't declare. The idle then delivers any player
        // events the prop caused.
        viewDefinition.props.getValue(name)(view, value)
        idle()
    }

    /** Waits, up to five seconds, for the player and its libVLC to be released off the UI thread. */
    fun awaitRelease() {
        val until = System.currentTimeMillis() + 5000
        // Polls every 10 ms and returns quietly on timeout, leaving the caller's assertions to
        // fail. Only libVLC's flag is watched.
        while (!player.libVLC.isReleased && System.currentTimeMillis() < until) Thread.sleep(10)
    }

    // Runs only the tasks that are already due; a delayed one needs idleFor, as DisplayRateTest
    // uses.
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun names() = events.map { it.first }
}
