/*
 * Draws the main screen's top-bar actions: an info button, a notices button with a badge, and an
 * overflow dropdown menu. The caller owns all state, and each click only writes the passed-in
 * MutableState values, so the caller recomposes in response.
 */
package pk.fentelor.diary.ui

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun RowScope.MainScreenTopBarActions(
    vm: AppViewModel,
    info: MutableState<String?>,
    noticeTarget: MutableState<String?>,
    noticeOpen: MutableState<Boolean>,
    menu: MutableState<Boolean>,
    context: Context
) {
    // Remembered with no keys, so this handler captures the info state passed on first composition
    // and sets it to "laws".
    val onInfoClick = remember { { info.value = "laws" } }
    IconButton(onClick = onInfoClick) {
        Icon(Icons.Filled.Info, contentDescription = "Законы")
    }

    // Keyed on vm so the handler is rebuilt if the view model changes; it loads notices, clears
    // noticeTarget, then opens the notices view.
    val onDetailsWithNoticeClick = remember(vm) {
        {
            vm.loadNotices()
            noticeTarget.value = null
            noticeOpen.value = true
        }
    }
    IconButton(onClick = onDetailsWithNoticeClick) {
        BadgeContent(vm)
    }

    Box {
        val onMenuClick = remember { { menu.value = true } }
        IconButton(onClick = onMenuClick) {
            Icon(Icons.Filled.MoreVert, contentDescription = "Ещё")
        }
        val expanded = menu.value
        val onDismiss = remember { { menu.value = false } }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismiss
        ) {
            // The menu state is passed on so menu content can write it, and the menu stays
            // expanded only while menu is true.
            DropdownMenuContent(vm, context, menu, noticeTarget, noticeOpen, info)
        }

    }
}
