/*
 * Turns a list index into the key that key gives for items[i].
 */
package pk.fentelor.diary.ui

import pk.fentelor.diary.data.CaseItem

internal class ItemKeyAt(private val key: (CaseItem) -> Any, private val items: List<CaseItem>):(Int) -> Any {
	override fun invoke(i: Int):Any {
		return key(items[i])
	}
}
