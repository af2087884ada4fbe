/*
 * Turns an index into contentType(items[i]), which may be null; an out-of-range index throws.
 */
package pk.fentelor.diary.ui

import pk.fentelor.diary.data.CaseItem

internal class ItemTypeAt(private val contentType: (CaseItem) -> Any?, private val items: List<CaseItem>):(Int) -> Any? {
	override fun invoke(i: Int):Any? {
		return contentType(items[i])
	}
}
