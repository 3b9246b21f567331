// Stand-in for the Expo host (expo-modules-core): CSS styling of a view is the host's, so this adds nothing.
package expo.modules.kotlin.views.decorators

import expo.modules.kotlin.views.ViewDefinitionBuilder

@Suppress("FunctionName")
fun ViewDefinitionBuilder<*>.UseCSSProps() {}
