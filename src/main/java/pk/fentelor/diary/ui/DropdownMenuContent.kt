/*
 * Builds the overflow menu items and their click handlers: today's or tomorrow's cause list, CSV
 * export, notices, three info views and logout. Every handler first sets menu to false so the menu
 * closes, then acts through the view model or the caller's state holders. Info views are chosen by
 * writing a key string ("cab", "profile" or "dev") into info, and notices open through
 * noticeTarget and noticeOpen.
 */
package pk.fentelor.diary.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import pk.fentelor.diary.util.Dates
import pk.fentelor.diary.util.ExportHelper

/**
 * When there are no cases it sets vm.toast instead of sharing, so ExportHelper.shareCsv is only
 * called here with a non-empty list.
 */
private fun exportCases(vm: AppViewModel, context: Context, menu: MutableState<Boolean>) {
    menu.value = false
    if (vm.allCases.isEmpty()) {
        vm.toast = "No cases to export!"
    } else {
        ExportHelper.shareCsv(context, vm.allCases)
    }
}

/**
 * Loads notices, then sets noticeTarget to null before it sets noticeOpen, so the opened view
 * finds no target.
 */
private fun openNotices(vm: AppViewModel, menu: MutableState<Boolean>, noticeTarget: MutableState<String?>, noticeOpen: MutableState<Boolean>) {
    menu.value = false
    vm.loadNotices()
    noticeTarget.value = null
    noticeOpen.value = true
}

/**
 * The menu flag is cleared before logout runs.
 */
private fun logoutFromMenu(vm: AppViewModel, menu: MutableState<Boolean>) {
    menu.value = false
    vm.logout()
}

@Composable
internal fun ColumnScope.DropdownMenuContent(
    vm: AppViewModel,
    context: Context,
    menu: MutableState<Boolean>,
    noticeTarget: MutableState<String?>,
    noticeOpen: MutableState<Boolean>,
    info: MutableState<String?>
) {
    // printList gets the date and a title, and that title matches the item's label.
    DropdownMenuItem(
        text = { Text("Today's Cause List") },
        onClick = {
            menu.value = false
            printList(vm, context, Dates.today(), "Today's Cause List")
        },
        leadingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) }
    )

    DropdownMenuItem(
        text = { Text("Tomorrow's Cause List") },
        onClick = {
            menu.value = false
            printList(vm, context, Dates.tomorrow(), "Tomorrow's Cause List")
        },
        leadingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) }
    )

    // Export goes through exportCases, which closes the menu itself.
    DropdownMenuItem(
        text = { Text("Export CSV") },
        onClick = { exportCases(vm, context, menu) },
        leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) }
    )

    HorizontalDivider()

    DropdownMenuItem(
        text = { Text("Notices") },
        onClick = { openNotices(vm, menu, noticeTarget, noticeOpen) },
        leadingIcon = { Icon(Icons.Default.Notifications, contentDescription = null) }
    )

    // These three items write into the same info holder, so only the last key chosen stays.
    DropdownMenuItem(
        text = { Text("CAB") },
        onClick = {
            menu.value = false
            info.value = "cab"
        },
        leadingIcon = { Icon(Icons.Default.Info, contentDescription = null) }
    )

    DropdownMenuItem(
        text = { Text("Profile") },
        onClick = {
            menu.value = false
            info.value = "profile"
        },
        leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) }
    )

    DropdownMenuItem(
        text = { Text("Developer") },
        onClick = {
            menu.value = false
            info.value = "dev"
        },
        leadingIcon = { Icon(Icons.Default.Build, contentDescription = null) }
    )

    HorizontalDivider()

    DropdownMenuItem(
        text = { Text("Logout") },
        onClick = { logoutFromMenu(vm, menu) },
        leadingIcon = { Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null) }
    )
}
