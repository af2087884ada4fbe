/*
 * Composable form that creates a new case or edits an existing one. It looks up the case by id in
 * the view model's case list and seeds local state from it, or from defaults when there is none.
 * The text fields, dropdowns and date fields read and write that state. On save it checks three
 * required fields and hands a CaseForm, with the id and onDone, to vm.saveCase. The view model's
 * busy flag disables the button and shows a spinner in its place.
 */
package pk.fentelor.diary.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pk.fentelor.diary.data.CaseForm
import pk.fentelor.diary.data.CaseItem
import pk.fentelor.diary.util.C

@Composable
fun CaseFormScreen(vm: AppViewModel, caseId: String?, onDone: () -> Unit) {
    // The lookup is keyed on caseId, so it reruns only when the id changes. A null id, or an id
    // with no match, leaves existing null, and every field then starts from its default.
    val existing = remember(caseId) { caseId?.let { id -> vm.allCases.find { it.id == id } } }
    var title by remember { mutableStateOf(existing?.title ?: "") }
    var caseNo by remember { mutableStateOf(existing?.caseNo ?: "") }
    var crimeNo by remember { mutableStateOf(existing?.crimeNo ?: "") }
    var underSection by remember { mutableStateOf(existing?.underSection ?: "") }
    var policeStation by remember { mutableStateOf(existing?.policeStation ?: "") }
    var courtName by remember { mutableStateOf(existing?.courtName ?: "") }
    // takeIf treats a null or blank stored value as missing, so the dropdown still starts on a
    // list entry. For example, a stored caseType of "" becomes C.CASE_TYPES[0].
    var caseType by remember { mutableStateOf(existing?.caseType.takeIf { !it.isNullOrBlank() } ?: C.CASE_TYPES[0]) }
    var caseStage by remember { mutableStateOf(existing?.caseStage.takeIf { !it.isNullOrBlank() } ?: C.STAGES[0]) }
    var advocateFor by remember { mutableStateOf(existing?.advocateFor.takeIf { !it.isNullOrBlank() } ?: C.ADVOCATE_FOR[0]) }
    var lastDate by remember { mutableStateOf(existing?.lastDate ?: "") }
    var nextDate by remember { mutableStateOf(existing?.nextDate ?: "") }
    var remarks by remember { mutableStateOf(existing?.remarks ?: "") }
    // Unlike the dropdowns above, status falls back to the literal "Running", not to the first
    // entry of C.STATUSES.
    var status by remember { mutableStateOf(existing?.status ?: "Running") }
    var disposalRemarks by remember { mutableStateOf(existing?.disposalRemarks ?: "") }
    var disposedOn by remember { mutableStateOf(existing?.disposedOn ?: "") }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The heading switches only on whether caseId is null, not on whether a matching case was
        // found.
        Text(if (caseId == null) "New Case Registration" else "Edit Case Details",
            color = Green, fontSize = 19.sp, fontWeight = FontWeight.Bold)

        // The fields marked with an asterisk are the three checked in the save handler below.
        Field("Case Title *", title, { title = it })
        Field("Case No *", caseNo, { caseNo = it })
        Field("Crime No", crimeNo, { crimeNo = it })
        Field("Under Section", underSection, { underSection = it })
        Field("Police Station", policeStation, { policeStation = it })
        Field("Court Name *", courtName, { courtName = it })

        Dropdown("Case Type", C.CASE_TYPES, caseType, { caseType = it })
        Dropdown("Case Stage", C.STAGES, caseStage, { caseStage = it })
        Dropdown("Advocate For", C.ADVOCATE_FOR, advocateFor, { advocateFor = it })

        Text("Hearing Information", color = Green, fontWeight = FontWeight.Bold)
        // Filled automatically; manual entry is disabled here.
        DateField("Last Date (auto)", lastDate, { lastDate = it }, allowManual = false)
        // Unlike Last Date, this field keeps the default manual-entry behaviour.
        DateField("Next Date", nextDate, { nextDate = it })
        Field("Remarks / Proceedings", remarks, { remarks = it }, singleLine = false, minLines = 3)
        Dropdown("Case Status", C.STATUSES, status, { status = it })
        // The display lambda shows an empty disposal value as "None" and leaves the stored value
        // empty.
        Dropdown("Disposal Remarks", C.DISPOSAL, disposalRemarks, { disposalRemarks = it },
            display = { if (it.isEmpty()) "None" else it })
        DateField("Disposed On", disposedOn, { disposedOn = it })

        Button(onClick = {
            if (title.isNotBlank() && caseNo.isNotBlank() && courtName.isNotBlank()) {
                // Only the six free-text fields are trimmed. Dropdown values, dates and remarks
                // are passed as they are, and caseId is passed as is, null for a new case.
                vm.saveCase(
                    caseId,
                    CaseForm(title.trim(), caseNo.trim(), crimeNo.trim(), underSection.trim(),
                        policeStation.trim(), courtName.trim(),
                        caseType, caseStage, advocateFor, lastDate, nextDate, remarks,
                        status, disposalRemarks, disposedOn),
                    onDone)
            } else vm.toast = "Case Title, Case No and Court Name are required."
        }, Modifier.fillMaxWidth().height(52.dp),
            enabled = !vm.busy,
            colors = ButtonDefaults.buttonColors(containerColor = Gold, contentColor = Color(0xFF3B2012))
        ) {
            // While busy the spinner replaces the label, and the button is disabled as well.
            if (vm.busy) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            else Text("Save Case", fontWeight = FontWeight.Bold)
        }
        // Leaves blank space below the button at the end of the scrolled column.
        Spacer(Modifier.height(20.dp))
    }
}
