// Stand-in for the Expo host (expo-modules-core): the view definition DSL. It records a view's class,
// events, props and destroy hook, and creates the view and sets its props as the host does, converting
// a JavaScript number to the type that the prop declares.
package expo.modules.kotlin.views

import android.content.Context
import android.view.View
import expo.modules.kotlin.AppContext
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf

@Suppress("UNCHECKED_CAST")
class ViewDefinitionBuilder<T : View>(val viewClass: KClass<T>) {
  val events = mutableListOf<String>()
  val props = linkedMapOf<String, (View, Any?) -> Unit>()
  var onViewDestroys: ((View) -> Unit)? = null
    private set

  fun Events(vararg names: String) { events += names }

  fun OnViewDestroys(body: (view: T) -> Unit) { onViewDestroys = { body(it as T) } }

  inline fun <reified P> Prop(name: String, noinline body: (view: T, prop: P) -> Unit) {
    val type = typeOf<P>()
    props[name] = { view, value -> body(view as T, convert(value, type) as P) }
  }

  @PublishedApi
  internal fun convert(value: Any?, type: KType): Any? = when {
    // Converts only numbers, and only to Int or Double. Any other value reaches the prop
    // unchecked, whereas expo-modules-core's converters reject a value of the wrong type.
    value !is Number -> value
    type.classifier == Int::class -> value.toInt()
    type.classifier == Double::class -> value.toDouble()
    else -> value
  }

  fun createView(context: Context, appContext: AppContext): T =
    viewClass.java.getConstructor(Context::class.java, AppContext::class.java).newInstance(context, appContext)
}
