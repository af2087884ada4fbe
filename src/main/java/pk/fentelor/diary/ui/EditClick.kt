/*
 * Invoking it passes the held case's id to onEdit.
 */
package pk.fentelor.diary.ui

import pk.fentelor.diary.data.CaseItem

internal class EditClick(private val onEdit: (String) -> Unit, private val c: CaseItem):() -> Unit {
	override fun invoke() {
		onEdit(c.id)
	}
}
