package pk.fentelor.diary.data

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Stops waiting after 6 seconds; a task failure before then still throws.
 */
internal suspend fun <T> Task<T>.awaitQueued() {
    withTimeoutOrNull(6_000) { await() }
}
