package expo.modules.vlc

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.views.decorators.UseCSSProps

/**
 * Registers the `ExpoVlc` module and its `ExpoVlcView` with props and events.
 */
class ExpoVlcModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("ExpoVlc")

    // Background and foreground hooks are module-wide, so they call class-level functions on
    // ExpoVlcView rather than a single view instance.
    OnActivityEntersBackground { ExpoVlcView.pauseAllForBackground() }
    OnActivityEntersForeground { ExpoVlcView.restoreAllAfterBackground() }

    View(ExpoVlcView::class) {
      UseCSSProps()

      Events(
        "onLoad",
        "onError",
        "onEnd",
        "onBuffering",
        "onProgress",
        "onTracks",
      )

      // When the framework destroys a view, releasePlayer is called on that view.
      OnViewDestroys { view: ExpoVlcView ->
        view.releasePlayer()
      }

      Prop("networkCaching") { view: ExpoVlcView, value: Int ->
        view.setNetworkCaching(value)
      }

      Prop("source") { view: ExpoVlcView, source: Map<String, Any?>? ->
        val uri = source?.get("uri") as? String ?: return@Prop
        view.setSource(uri)
      }

      Prop("audioTrack") { view: ExpoVlcView, index: Int ->
        view.setAudioTrack(index)
      }

      Prop("subtitleTrack") { view: ExpoVlcView, index: Int ->
        view.setSubtitleTrack(index)
      }

      Prop("videoTrack") { view: ExpoVlcView, index: Int ->
        view.setVideoTrack(index)
      }

      Prop("paused") { view: ExpoVlcView, paused: Boolean ->
        view.setPaused(paused)
      }

      Prop("muted") { view: ExpoVlcView, muted: Boolean ->
        view.setMuted(muted)
      }

      // Seek only when both the fraction and the sequence number are present.
      Prop("seek") { view: ExpoVlcView, payload: Map<String, Any?>? ->
        val frac = (payload?.get("frac") as? Number)?.toDouble() ?: return@Prop
        val seq = (payload.get("seq") as? Number)?.toInt() ?: return@Prop
        // For {frac: 0.5, seq: 3} this calls setSeek(0.5, 3); {frac: 0.5} alone calls nothing.
        view.setSeek(frac, seq)
      }

      Prop("startPosition") { view: ExpoVlcView, value: Double ->
        view.setStartPosition(value)
      }

      Prop("rate") { view: ExpoVlcView, value: Double ->
        view.setRate(value)
      }

      // A null scaleMode is passed through to the view unchanged.
      Prop("scaleMode") { view: ExpoVlcView, value: String? ->
        view.setScaleMode(value)
      }
    }
  }
}
