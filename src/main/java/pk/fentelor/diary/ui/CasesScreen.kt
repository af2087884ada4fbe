/*
 * Builds the Cases tab and the dialogs it opens: case details with editable diary history, a diary
 * update, a reminder time and a Trash or purge confirmation. CasesScreen filters the view model's
 * live or trashed cases by the shared CaseFilters and passes each row the callbacks that the
 * caller turns into dialog state. Each dialog looks its case up by id through vm.findCase and
 * writes back through one view-model call: saveHistory, saveDiary, saveAlarm, moveToTrash or
 * purge. ConfirmDialog reads and clears a shared (kind, id) state, so it shows only while that
 * pair is set.
 */
package pk.fentelor.diary.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pk.fentelor.diary.data.CaseItem
import pk.fentelor.diary.data.HistoryEntry
import pk.fentelor.diary.util.C
import pk.fentelor.diary.util.Dates

/** The Cases tab: the filter panel, then the member's cases (or Trash) that pass the filters. */
@Composable
fun CasesScreen(
    vm: AppViewModel, filters: CaseFilters, onOpen: (String) -> Unit, onDiary: (String) -> Unit, onAlarm: (String) -> Unit,
    onPrint: (CaseItem) -> Unit, onEdit: (String) -> Unit, confirm: MutableState<Pair<String, String>?>,
) {
    // Trimming means a query of only spaces matches every case; otherwise the query is matched,
    // ignoring case, against six text fields.
    val q = filters.search.trim()
    // A filter left empty (or a null date) lets every case through, while a set one must match
    // exactly. For example, status "Running" keeps only cases whose status equals it, and the date
    // is compared as plain text with nextDate.
    val list = (if (filters.trash) vm.trash else vm.allCases).filter { c ->
        (q.isEmpty() || listOf(c.title, c.caseNo, c.crimeNo, c.courtName, c.policeStation, c.underSection).any { it.contains(q, true) }) &&
            (filters.type.isEmpty() || c.caseType == filters.type) &&
            (filters.status.isEmpty() || c.status == filters.status) &&
            (filters.date == null || c.nextDate == filters.date)
    }
    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The filter panel is always the first row, so it stays reachable even when no case
        // matches.
        item { CaseFiltersItem(filters, vm) }
        // The empty message depends on which list was filtered, Trash or the live cases.
        if (list.isEmpty()) item { Text(if (filters.trash) "Trash is empty." else "No cases found.", color = Muted) }
        // Rows are keyed through the case id lambda; CaseListItem returns a row function that is
        // called with this item scope and the index.
        items(list.size, ItemKeyAt({ it.id }, list), ItemTypeAt(NullItemKey, list)) { i ->
            CaseListItem(list, onOpen, filters, vm, onDiary, onAlarm, onPrint, onEdit, confirm)(this, i)
        }
    }
}

/** A case's details and its diary history; tapping an entry edits it. Finds Trash too. */
@Composable
fun CaseDetailsDialog(vm: AppViewModel, id: String, onClose: () -> Unit) {
    val c = vm.findCase(id)
    FullDialog("Case Details", onClose) {
        // A missing id shows a message inside the dialog rather than closing it.
        if (c == null) Text("Case not found.") else CaseDetails(vm, c)
    }
}

@Composable
private fun CaseDetails(vm: AppViewModel, c: CaseItem) {
    // Index into c.history of the entry being edited, or null while no editor is open.
    var editing by remember { mutableStateOf<Int?>(null) }
    BoxCard {
        // Dates go through Formats.display before the blank check, so an empty date stays "" and
        // its row is left out.
        listOf(
            "Case Title" to c.title, "Case No" to c.caseNo, "Crime No" to c.crimeNo, "Under Section" to c.underSection,
            "Police Station" to c.policeStation, "Court" to c.courtName, "Case Type" to c.caseType, "Stage" to c.caseStage,
            "Advocate For" to c.advocateFor, "Last Date" to Formats.display(c.lastDate), "Next Date" to Formats.display(c.nextDate),
            "Status" to c.status, "Remarks" to c.remarks, "Disposal Remarks" to c.disposalRemarks, "Disposed On" to Formats.display(c.disposedOn),
        ).filter { it.second.isNotBlank() }.forEach { DetailRow(it.first, it.second) }
    }
    SectionHeader("Case Diary / History")
    if (c.history.isEmpty()) Text("No history entries.", color = Muted)
    // The indexed list is reversed so the highest index is shown first, while each card keeps its
    // original index so that a tap edits the right element. With three entries the cards run 2, 1,
    // 0.
    c.history.withIndex().reversed().forEach { (i, h) ->
        BoxCard(color = Gold, onClick = { editing = i }) {
            Text(Formats.display(h.date), fontWeight = FontWeight.Bold)
            Text(h.stage)
            Text(h.remarks, color = Muted)
        }
    }
    editing?.let { i ->
        val h = c.history[i]
        // Keying on i resets the three drafts to the values of whichever entry was tapped, instead
        // of carrying over the last entry's edits.
        var date by remember(i) { mutableStateOf(h.date) }
        var stage by remember(i) { mutableStateOf(h.stage) }
        var remarks by remember(i) { mutableStateOf(h.remarks) }
        // Save copies the history, replaces only element i and hands the whole list to
        // saveHistory, which is given the lambda that closes the editor.
        AlertDialog({ editing = null }, title = { Text("Edit Diary Entry") }, text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                DateField("Date", date, { date = it })
                Dropdown("Stage", C.STAGES, stage, { stage = it })
                Field("Remarks", remarks, { remarks = it }, singleLine = false, minLines = 2)
            }
        }, confirmButton = {
            TextButton({ vm.saveHistory(c.id, c.history.toMutableList().also { it[i] = HistoryEntry(date, stage, remarks) }) { editing = null } }) { Text("Save Entry") }
        }, dismissButton = { TextButton({ editing = null }) { Text("Cancel") } })
    }
}

/** Diary update of a running case: the stage reached, the next date and the remarks. */
@Composable
fun DiaryDialog(vm: AppViewModel, id: String, onClose: () -> Unit) {
    // Nothing is drawn when the id no longer resolves to a case.
    val c = vm.findCase(id) ?: return
    // Stage starts at the case's current stage, or at the first of C.STAGES when that is blank.
    // The next date and remarks start empty.
    var stage by remember { mutableStateOf(c.caseStage.ifBlank { C.STAGES[0] }) }
    var next by remember { mutableStateOf("") }
    var remarks by remember { mutableStateOf("") }
    FullDialog("Diary Update", onClose) {
        Text(c.title, fontWeight = FontWeight.Bold)
        // A blank next date is shown as "-".
        DetailRow("Current Next Date", Formats.display(c.nextDate).ifBlank { "-" })
        Dropdown("Stage", C.STAGES, stage, { stage = it })
        DateField("Next Date", next, { next = it })
        Field("Remarks / Proceedings", remarks, { remarks = it }, singleLine = false, minLines = 3)
        // saveDiary receives all four values along with onClose.
        Button({ vm.saveDiary(id, stage, next, remarks, onClose) }, Modifier.fillMaxWidth()) { Text("Save Diary") }
    }
}

/** Sets a case's reminder to a date and time ("yyyy-MM-ddTHH:mm"), or removes it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlarmDialog(vm: AppViewModel, id: String, onClose: () -> Unit) {
    val c = vm.findCase(id) ?: return
    // The date part of alarmAt is used first, then the case's next date, then today. For example,
    // "2026-12-16T10:30" gives "2026-12-16", and a blank alarmAt with next date "2026-12-20" gives
    // "2026-12-20".
    var date by remember { mutableStateOf(c.alarmAt.substringBefore('T', "").ifBlank { c.nextDate.ifBlank { Dates.today() } }) }
    // Without a 'T' the time falls back to "09:00". "10:30" splits into hour 10 and minute 30, and
    // unparsable parts become 9 and 0.
    val hm = c.alarmAt.substringAfter('T', "09:00").split(':')
    val time = rememberTimePickerState(hm[0].toIntOrNull() ?: 9, hm.getOrNull(1)?.toIntOrNull() ?: 0, is24Hour = true)
    // Set Alarm zero-pads the picked time after a 'T', so 9:05 on 2026-12-16 is saved as
    // "2026-12-16T09:05". Remove Alarm is offered only when an alarm exists, and it saves an empty
    // string.
    AlertDialog(onClose, title = { Text("Case Alarm") }, text = {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(c.title, fontWeight = FontWeight.Bold)
            DateField("Alarm Date", date, { date = it })
            TimeInput(time)
        }
    }, confirmButton = {
        TextButton({ vm.saveAlarm(id, "%sT%02d:%02d".format(date, time.hour, time.minute), onClose) }) { Text("Set Alarm") }
    }, dismissButton = {
        if (c.alarmAt.isNotBlank()) TextButton({ vm.saveAlarm(id, "", onClose) }) { Text("Remove Alarm") }
        else TextButton(onClose) { Text("Cancel") }
    })
}

/** Asks before a case goes to Trash ("delete") or is deleted for good ("purge"). */
@Composable
fun ConfirmDialog(vm: AppViewModel, confirm: MutableState<Pair<String, String>?>) {
    // Nothing is drawn while confirm is null.
    val (kind, id) = confirm.value ?: return
    // Any kind other than "purge" is treated as a move to Trash.
    val purge = kind == "purge"
    // Dismissing, Cancel and the confirm button all set confirm to null, which removes the dialog.
    AlertDialog({ confirm.value = null },
        title = { Text(if (purge) "Delete permanently?" else "Move to Trash?") },
        text = { Text(if (purge) "This case and its diary will be deleted for good." else "You can restore it from Trash.") },
        confirmButton = {
            TextButton({ if (purge) vm.purge(id) else vm.moveToTrash(id); confirm.value = null }) { Text(if (purge) "Delete" else "Move to Trash") }
        },
        dismissButton = { TextButton({ confirm.value = null }) { Text("Cancel") } })
}
