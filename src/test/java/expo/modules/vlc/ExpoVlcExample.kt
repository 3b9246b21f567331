/*
 * Drives one ExpoVlcView from creation to destruction, writing what happens to standard output
 * instead of asserting anything. Props are read from a JSON system property and passed through
 * host.set. Lifecycle hooks are called straight from the module's recorded definition, and each is
 * followed by an idle of the main looper so the player's posted events reach the view before the
 * next report.
 */
package expo.modules.vlc

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.videolan.libvlc.MediaPlayer

/**
 * The start: does the Expo host's part through [Host] and prints what follows. It sets the props given
 * as a JSON object in -Dprops, prints each event the view sends and what the player was told, then sends
 * the background and foreground hooks and destroys the view. See the README for the command.
 */
@RunWith(RobolectricTestRunner::class)
class ExpoVlcExample {
    @Test
    fun run() {
        val host = Host { name, payload -> println("event $name $payload") }
        val viewDefinition = host.viewDefinition
        println("module ${host.definition.name}: view ${viewDefinition.viewClass.simpleName}, events ${viewDefinition.events}, props ${viewDefinition.props.keys}")
        // Without -Dprops the object is empty, so only the lifecycle steps and reports run.
        val props = JSONObject(System.getProperty("props") ?: "{}")
        // An undeclared name is reported here and never set, since host.set would throw on it from
        // getValue.
        for (name in props.keys()) if (name !in viewDefinition.props) println("unknown prop $name")
        // Set in the order the module declares its props, so that networkCaching comes before source.
        for (name in viewDefinition.props.keys) if (props.has(name)) {
            println("prop $name = ${props.get(name)}")
            host.set(name, plain(props.get(name)))
        }
        report("after the props", host.player)
        // The hooks are nullable in the recorded definition; !! stops the run if the module leaves
        // one out.
        host.definition.onActivityEntersBackground!!()
        host.idle()
        report("after background", host.player)
        host.definition.onActivityEntersForeground!!()
        host.idle()
        report("after foreground", host.player)
        viewDefinition.onViewDestroys!!(host.view)
        // The player is released off the UI thread, so the last line waits for that before reading
        // the released flags.
        host.awaitRelease()
        println("after destroy: player released ${host.player.isReleased}, libVLC released ${host.player.libVLC.isReleased}, views attached ${host.layout.player != null}")
    }

    /**
     * Reads only what the stub player was told or keeps, so volume 0 is how a mute shows.
     */
    private fun report(what: String, player: MediaPlayer) {
        val media = player.media
        println("$what: " + (if (media == null) "nothing was played" else "media ${media.uri} ${media.options}") +
            ", playing ${player.isPlaying}, volume ${player.volume}, rate ${player.rate}, scale ${player.videoScale}" +
            ", tracks audio ${player.audioTrack} subtitle ${player.spuTrack} video ${player.videoTrack}")
    }

    // A JSON value as the host hands it to a prop: objects as maps, JSON null as null.
    private fun plain(value: Any?): Any? = when (value) {
        // JSONObject.NULL is a sentinel object, not Kotlin null, so it must be matched before the
        // is-check. Nested objects become maps recursively, while arrays are handed on as
        // JSONArray.
        JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        else -> value
    }
}
