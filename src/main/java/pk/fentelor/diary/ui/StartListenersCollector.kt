/*
 * On each emission of the cases list, splits it into live cases and trash by the deleted flag and
 * marks loading done. It then syncs alarms against the live cases only.
 */
package pk.fentelor.diary.ui

import android.app.Application
import kotlinx.coroutines.flow.FlowCollector
import pk.fentelor.diary.alarm.AlarmScheduler
import pk.fentelor.diary.data.CaseItem

internal class StartListenersCollector(private val viewModel: AppViewModel) : FlowCollector<List<CaseItem>> {
    override suspend fun emit(value: List<CaseItem>) {
        viewModel.allCases = value.filter { c -> !c.deleted }
        viewModel.trash = value.filter { c -> c.deleted }
        viewModel.casesLoaded = true
        AlarmScheduler.sync(viewModel.getApplication<Application>(), viewModel.allCases)
    }
}
