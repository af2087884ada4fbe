/*
 * Click handler that asks the view model to restore the case by its id.
 */
package pk.fentelor.diary.ui

import pk.fentelor.diary.data.CaseItem

internal class RestoreCaseAction(private val model: AppViewModel, private val item: CaseItem) : () -> Unit {
    override fun invoke() = model.restore(item.id)
}
