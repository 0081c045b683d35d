// Stand-in for kotlinx.coroutines.experimental.CoroutineScope: the served 0.22.5 needs experimental
// coroutines that no current Kotlin stdlib holds, so only the type that Anko's onClick hands on is here.
package kotlinx.coroutines.experimental

/**
 * Empty here, unlike the library's interface, which declares isActive and coroutineContext.
 */
interface CoroutineScope
