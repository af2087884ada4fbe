package pk.fentelor.diary.ui

import pk.fentelor.diary.data.CaseItem
import kotlinx.coroutines.flow.FlowCollector

// Error handler for the cases flow: reports the failure and marks loading as finished
internal class StartListenersErrorHandler(private val viewModel: AppViewModel) :
    suspend (FlowCollector<List<CaseItem>>, Throwable) -> Unit {
    /**
     * casesLoaded is set on failure too, so loading still ends after an error.
     */
    override suspend fun invoke(collector: FlowCollector<List<CaseItem>>, e: Throwable) {
        viewModel.toast = "Could not load cases: ${e.message}"
        viewModel.casesLoaded = true
    }
}
