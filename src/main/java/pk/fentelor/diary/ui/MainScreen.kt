/*
 * Hosts the main scaffold: a top bar, a bottom navigation that switches four tab bodies by an
 * index, and the dialogs those tabs open. Screen state lives in remembered values here. Each tab
 * gets callbacks that set an id or key, and the matching dialog is drawn after the scaffold while
 * that value is non-null and closes by resetting it. Notices reload on every resume and open at a
 * given notice whenever NoticeNav.pendingId is set. printList builds the cause list for one date
 * and sends it to printing.
 */
package pk.fentelor.diary.ui

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import pk.fentelor.diary.data.CaseItem
import pk.fentelor.diary.data.Metrics
import pk.fentelor.diary.util.PrintHelper
import pk.fentelor.diary.util.sortByDate

/** Prints the running cases whose next hearing falls on [date]. */
internal fun printList(vm: AppViewModel, context: Context, date: String, title: String) {
    // Only running cases whose nextDate text equals date are kept, then sorted by sortByDate. The
    // result goes to causeList even when it is empty.
    val cases = sortByDate(vm.allCases.filter { it.status == "Running" && it.nextDate == date })
    PrintHelper.printHtml(context, title, PrintHelper.causeList(shownName(vm), title, cases, vm.contact))
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(vm: AppViewModel) {
    val context = LocalContext.current
    // 0 is the dashboard, 1 the cases, 2 the calendar, and any other value the case form.
    val tab = remember { mutableIntStateOf(0) }
    // One filter object is shared by the Cases tab and the calendar, which sets its date.
    val filters = remember { CaseFilters() }
    val editId = remember { mutableStateOf<String?>(null) }
    val menu = remember { mutableStateOf(false) }
    val info = remember { mutableStateOf<String?>(null) }
    // Id of the notice that the notices dialog should open at.
    val noticeTarget = remember { mutableStateOf<String?>(null) }
    val noticeOpen = remember { mutableStateOf(false) }
    // Holds the (kind, id) pair that the case rows set and ConfirmDialog reads and clears.
    val confirm = remember { mutableStateOf<Pair<String, String>?>(null) }
    var metric by remember { mutableStateOf<String?>(null) }
    var openId by remember { mutableStateOf<String?>(null) }
    var diaryId by remember { mutableStateOf<String?>(null) }
    var alarmId by remember { mutableStateOf<String?>(null) }

    // Notices are loaded again each time the app comes back to the front.
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer is added once per lifecycle owner, and the block returns the
    // LifecycleObserverDisposable that DisposableEffect runs when it is disposed.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_RESUME) vm.loadNotices() }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    // A tapped push notification opens the notices at its notice.
    LaunchedEffect(NoticeNav.pendingId) {
        // Clearing pendingId after use keeps the same notice from opening the dialog again when
        // the effect runs again.
        NoticeNav.pendingId?.let {
            vm.loadNotices(); noticeTarget.value = it; noticeOpen.value = true; NoticeNav.pendingId = null
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("DBA TMK Diary", fontWeight = FontWeight.Bold) },
                actions = { MainScreenTopBarActions(vm, info, noticeTarget, noticeOpen, menu, context) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Green, titleContentColor = Color.White, actionIconContentColor = Color.White),
            )
        },
        bottomBar = { NavigationBar { NavigationBarContent(tab, filters, editId) } },
    ) { pad ->
        Box(Modifier.padding(pad)) {
            // The form is wrapped in key(editId), so switching to another case or to a new one
            // rebuilds it with fresh state. Saving the form clears editId and goes back to Cases.
            when (tab.intValue) {
                0 -> DashboardScreen(vm, { metric = it }, { openId = it }, { info.value = "profile" })
                // The edit callback stores the id and jumps to the form tab, and the print
                // callback prints the case through PrintHelper.disposedCase.
                1 -> CasesScreen(vm, filters, { openId = it }, { diaryId = it }, { alarmId = it },
                    { c: CaseItem -> PrintHelper.printHtml(context, "Case Summary", PrintHelper.disposedCase(shownName(vm), c, vm.contact)) },
                    { editId.value = it; tab.intValue = 3 }, confirm)
                // A calendar day sets the shared date filter and switches to Cases, so the list
                // shows that day's hearings.
                2 -> CalendarScreen(vm, { filters.date = it; tab.intValue = 1 }, { openId = it })
                else -> key(editId.value) { CaseFormScreen(vm, editId.value) { editId.value = null; tab.intValue = 1 } }
            }
        }
    }

    metric?.let { k ->
        FullDialog(Metrics.title(k), { metric = null }) {
            // The metric key chooses both the dialog title and the filter; tapping a case closes
            // the list and opens that case's details.
            val list = vm.allCases.filter(Metrics.filter(k))
            if (list.isEmpty()) Text("No cases.", color = Muted)
            list.forEach { c -> CaseRow(c) { metric = null; openId = it } }
        }
    }
    openId?.let { CaseDetailsDialog(vm, it) { openId = null } }
    diaryId?.let { DiaryDialog(vm, it) { diaryId = null } }
    alarmId?.let { AlarmDialog(vm, it) { alarmId = null } }
    // ConfirmDialog is always called, because it draws nothing while confirm is null.
    ConfirmDialog(vm, confirm)
    val closeInfo = { info.value = null }
    // Only these four keys open a dialog; any other non-null value shows nothing.
    when (info.value) {
        "laws" -> CaseLawsDialog(closeInfo)
        "cab" -> OfficeBearersDialog(vm, closeInfo)
        "profile" -> ProfileDialog(vm, closeInfo)
        "dev" -> DeveloperDialog(vm, closeInfo)
    }
    // noticeTarget may be null, and closing clears only noticeOpen, not the target.
    if (noticeOpen.value) NoticesDialog(vm, noticeTarget.value) { noticeOpen.value = false }
}
