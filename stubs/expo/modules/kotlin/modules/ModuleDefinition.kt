// Stand-in for the Expo host (expo-modules-core): the module definition DSL, recording what a module
// declares so that the host can read it.
package expo.modules.kotlin.modules

import android.view.View
import expo.modules.kotlin.views.ViewDefinitionBuilder
import kotlin.reflect.KClass

class ModuleDefinitionBuilder {
  var name: String? = null
    private set
  var onActivityEntersBackground: (() -> Unit)? = null
    private set
  var onActivityEntersForeground: (() -> Unit)? = null
    private set
  var view: ViewDefinitionBuilder<*>? = null
    private set

  fun Name(name: String) { this.name = name }

  fun OnActivityEntersBackground(body: () -> Unit) { onActivityEntersBackground = body }

  fun OnActivityEntersForeground(body: () -> Unit) { onActivityEntersForeground = body }

  fun <T : View> View(viewClass: KClass<T>, body: ViewDefinitionBuilder<T>.() -> Unit) {
    view = ViewDefinitionBuilder(viewClass).apply(body)
  }
}

/**
 * Returns the builder with its recorded fields, where expo-modules-core builds and returns
 * ModuleDefinitionData.
 */
@Suppress("FunctionName")
fun Module.ModuleDefinition(body: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(body)
