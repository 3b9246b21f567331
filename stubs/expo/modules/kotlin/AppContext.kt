// Stand-in for the Expo host (expo-modules-core): here the app context is only where views' events go.
package expo.modules.kotlin

import android.view.View

/**
 * expo-modules-core's AppContext has no eventListener; there a view's events go to JavaScript.
 */
class AppContext {
  /** Set by the host; receives each event a view sends, by name, with its payload. */
  var eventListener: ((view: View, name: String, payload: Map<String, Any?>) -> Unit)? = null
}
