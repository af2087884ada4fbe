/*
 * A single shared function that returns null for any argument.
 */
package pk.fentelor.diary.ui

internal object NullItemKey:(Any) -> Any? {
	override fun invoke(p1: Any):Any? {
		return null
	}
}
