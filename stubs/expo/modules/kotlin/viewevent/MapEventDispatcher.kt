// Stand-in for the Expo host (expo-modules-core): `val onX by MapEventDispatcher()` gives a callable that
// sends the event `onX` with its payload to the listener on the view's AppContext.
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

class MapEventDispatcher {
  operator fun getValue(view: ExpoView, property: KProperty<*>): (Map<String, Any?>) -> Unit =
    { payload -> view.appContext.eventListener?.invoke(view, property.name, payload) }
}
