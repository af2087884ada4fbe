/*
 * Draws a notification bell with a red badge that shows the view model's unread notice count, read
 * again on each recomposition.
 */
package pk.fentelor.diary.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun BadgeContent(vm: AppViewModel) {
    BadgedBox(
        badge = {
            if (vm.noticeUnread > 0) {
                Badge(containerColor = Color(0xFFC0392B), contentColor = Color.White) {
                    // Counts above 9 are shown as "9+", so 12 shows "9+" and 9 shows "9".
                    Text(if (vm.noticeUnread > 9) "9+" else vm.noticeUnread.toString())
                }
            }
        }
    ) {
        Icon(Icons.Default.Notifications, contentDescription = null)
    }
}
