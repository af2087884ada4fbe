/*
 * Draws the case at a lazy-list index as a clickable card whose content comes from
 * CaseCardContent, which shares these callbacks and the confirm state.
 */
package pk.fentelor.diary.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import pk.fentelor.diary.data.CaseItem

internal class CaseListItem(private val items: List<CaseItem>, private val onOpen: (String) -> Unit, private val filters: CaseFilters, private val vm: AppViewModel, private val onDiary: (String) -> Unit, private val onAlarm: (String) -> Unit, private val onPrint: (CaseItem) -> Unit, private val onEdit: (String) -> Unit, private val confirm: MutableState<Pair<String, String>?>):@Composable (LazyItemScope, Int) -> Unit {
	@Composable
	override fun invoke(itemScope: LazyItemScope, index: Int) {
		// index must lie within items, or this throws.
		val c = items[index]
		// Only the exact string "Running" turns the accent green.
		val accent = if (c.status == "Running") Green else Color.Gray
		// Remembered per onOpen and c, so recomposition reuses the click action until either
		// changes.
		val onClick = remember(onOpen, c) { OpenCaseAction(onOpen, c) }
		BoxCard(color = accent, onClick = onClick) { CaseCardContent(c, filters, vm, onDiary, onAlarm, onPrint, onEdit, confirm)(this) }
	}
}
