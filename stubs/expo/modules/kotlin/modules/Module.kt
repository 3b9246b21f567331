// Stand-in for the Expo host (expo-modules-core), which runs only inside React Native: the base class
// of a module, whose definition the host reads.
package expo.modules.kotlin.modules

abstract class Module {
  /**
   * Returns the builder itself, where expo-modules-core's definition() returns the built
   * ModuleDefinitionData.
   */
  abstract fun definition(): ModuleDefinitionBuilder
}
