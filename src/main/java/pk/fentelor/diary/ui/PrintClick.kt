/*
 * Invoking it passes the whole held case, not its id, to onPrint.
 */
package pk.fentelor.diary.ui

import pk.fentelor.diary.data.CaseItem

internal class PrintClick(private val onPrint: (CaseItem) -> Unit, private val c: CaseItem):() -> Unit {
	override fun invoke() {
		onPrint(c)
	}
}
