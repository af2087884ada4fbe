/*
 * Renders the filter panel above the case list and the body of each case card, and both share one
 * CaseFilters object. CaseFiltersContent writes straight into that state: search text, case type,
 * status, the trash toggle and clearing the date filter. CaseCardContent reads the trash flag from
 * the same state. In trash view it offers restore and purge buttons; otherwise it offers diary,
 * alarm, print, edit and delete buttons. Each button gets a small callable class that forwards the
 * case id. PurgeCaseAction only posts a request to the shared confirm state instead of deleting at
 * once.
 */
package pk.fentelor.diary.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EditCalendar
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pk.fentelor.diary.data.CaseItem
import pk.fentelor.diary.util.C

@Composable
fun ColumnScope.CaseFiltersContent(filters: CaseFilters, model: AppViewModel) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(filters.search, { filters.search = it }, Modifier.fillMaxWidth(), label = { Text("Search") }, leadingIcon = { Icon(Icons.Default.Search, null) }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The empty string at the head of the list means no type filter, and the label lambda
            // shows it as "All Case Types".
            Dropdown("Case Type", listOf("") + C.CASE_TYPES, filters.type, { filters.type = it }, Modifier.weight(1f)) { if (it.isEmpty()) "All Case Types" else it }
            // Picking a status also clears any date filter, so an earlier date choice does not
            // silently narrow the new status view.
            Dropdown("Status", listOf("") + C.STATUSES, filters.status, { filters.status = it; filters.date = null }, Modifier.weight(1f)) { if (it.isEmpty()) "All Statuses" else it }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The label depends on model.tr. Toggling trash also switches every card below between
            // its trash and normal buttons.
            FilterChip(filters.trash, { filters.trash = !filters.trash }, { Text(if (model.tr) "ردی ٹوکری" else "Trash") }, leadingIcon = { Icon(Icons.Default.Delete, null) })
            // This chip appears only while a date filter is set and is always shown as selected.
            // Tapping it clears the date, which hides the chip.
            if (filters.date != null) FilterChip(true, { filters.date = null }, { Text(if (model.tr) "تاریخ: ${Formats.display(filters.date)} ×" else "Date: ${Formats.display(filters.date)} ×") }, trailingIcon = { Icon(Icons.Default.Check, null) })
        }
    }
}

/** The body of one case card in the list: its details and the actions on it. */
internal class CaseCardContent(
    private val c: CaseItem, private val filters: CaseFilters, private val vm: AppViewModel,
    private val onDiary: (String) -> Unit, private val onAlarm: (String) -> Unit, private val onPrint: (CaseItem) -> Unit,
    private val onEdit: (String) -> Unit, private val confirm: MutableState<Pair<String, String>?>,
) : @Composable (ColumnScope) -> Unit {
    /**
     * It implements the composable function type, so an instance can be passed directly as a
     * column's content.
     */
    @Composable
    override fun invoke(scope: ColumnScope) {
        Text(c.title, fontWeight = FontWeight.Bold, fontSize = 16.sp)
        // The crime number is appended only when it is not blank, so cases without one show just
        // the case number.
        Text("Case No: ${c.caseNo}" + if (c.crimeNo.isNotBlank()) " • Crime No: ${c.crimeNo}" else "", fontSize = 13.sp)
        Text("Court: ${c.courtName}", fontSize = 13.sp)
        Text("Stage: ${c.caseStage}", fontSize = 13.sp)
        // A date that formats to blank is shown as "-", so the line keeps its shape.
        Text("Last: ${Formats.display(c.lastDate).ifBlank { "-" }}   Next: ${Formats.display(c.nextDate).ifBlank { "-" }}", fontSize = 13.sp, color = GoldDark)
        // Only the exact status "Running" is green; every other status is gray.
        Text(c.status, fontWeight = FontWeight.Bold, color = if (c.status == "Running") Green else Color.Gray)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Trash view replaces all normal actions, so editing or diary updates are not offered
            // for trashed cases.
            if (filters.trash) {
                TextButton(RestoreCaseAction(vm, c)) { Text("Restore") }
                TextButton(PurgeCaseAction(c, confirm)) { Text("Delete forever", color = Danger) }
            } else {
                IconButton(DiaryCaseAction(onDiary, c)) { Icon(Icons.Default.EditCalendar, "Diary update") }
                IconButton(AlarmClick(onAlarm, c)) { CaseAlarmIcon(c)() }
                // The print button appears only for cases whose status is exactly "Disposed".
                if (c.status == "Disposed") IconButton(PrintClick(onPrint, c)) { Icon(Icons.Default.Print, "Print summary") }
                IconButton(EditClick(onEdit, c)) { Icon(Icons.Default.Edit, "Edit case") }
                IconButton(DeleteClick(c, confirm)) { Icon(Icons.Default.Delete, "Delete case", tint = Danger) }
            }
        }
    }
}
