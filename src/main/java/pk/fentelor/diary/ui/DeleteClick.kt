/*
 * Asks for delete confirmation by setting the shared confirm state to ("delete", case id).
 */
package pk.fentelor.diary.ui

import androidx.compose.runtime.MutableState
import pk.fentelor.diary.data.CaseItem

internal class DeleteClick(private val c: CaseItem, private val confirm: MutableState<Pair<String, String>?>):() -> Unit {
	override fun invoke() {
		confirm.value = "delete" to c.id
	}
}
