/*
 * Hosts the app's root composable, which picks one screen from the AppViewModel state and keeps a
 * splash overlay on top until the splash reports itself dismissed. Three one-shot timers feed the
 * splash: a minimum display time, a slow-connection hint and a forced-ready fallback. A toast
 * queued on the view model is shown once and then cleared. On API 33 and above, the notification
 * permission is requested on first composition.
 */
package pk.fentelor.diary

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import pk.fentelor.diary.ui.AppViewModel
import pk.fentelor.diary.ui.DeveloperDialog
import pk.fentelor.diary.ui.LoginScreen
import pk.fentelor.diary.ui.MainScreen
import pk.fentelor.diary.ui.DiaryTheme
import pk.fentelor.diary.ui.MaintenanceScreen
import pk.fentelor.diary.ui.NoticeNav
import pk.fentelor.diary.ui.OfficeBearersDialog
import pk.fentelor.diary.ui.SplashScreen

/** Shows [AppRoot]; a tapped notice notification hands its `notice_id` on to [NoticeNav]. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        takeNotice(intent)
        setContent { DiaryTheme { AppRoot() } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        takeNotice(intent)
    }

    private fun takeNotice(i: Intent?) {
        i?.getStringExtra("notice_id")?.takeIf { it.isNotBlank() }?.let { NoticeNav.pendingId = it }
    }
}

@Composable
fun AppRoot() {
    val vm: AppViewModel = viewModel()
    val ctx = LocalContext.current
    // Names the open login-screen dialog; only "dev" and "cab" render one, and any other value
    // shows nothing.
    var dialog: String? by remember { mutableStateOf<String?>(null) }
    var minDone by remember { mutableStateOf(false) }   // splash shown for 4s at least
    var slow by remember { mutableStateOf(false) }      // 11s: slow connection
    var forced by remember { mutableStateOf(false) }    // safety net 25s
    // Turns true once the splash has been dismissed.
    // Saved with rememberSaveable, so it survives the Activity being recreated.
    var splashDismissed by rememberSaveable { mutableStateOf(false) }

    // The splash closes once all of these hold:
    //   - 4s have passed
    //   - vm.ready
    //   - if logged in: casesLoaded
    // Cumulative safety nets:
    //   - 11s: slow=true
    //   - 25s: forced=true → splash ready and app rendered even without ready
    LaunchedEffect(Unit) { delay(4000); minDone = true }
    LaunchedEffect(Unit) { delay(11000); slow = true }
    LaunchedEffect(Unit) { delay(25000); forced = true }

    // Asks for the POST_NOTIFICATIONS permission (Android 13+).
    val permLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
    ) { _ -> /* result ignored */ }
    // Keyed on Unit, so the request runs once when AppRoot enters composition; the result is
    // ignored, so denial changes nothing here.
    LaunchedEffect(Unit) {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            permLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Keyed on the message, so each new toast relaunches this effect; resetting to null relaunches
    // it once more harmlessly and lets an identical later message fire again.
    LaunchedEffect(vm.toast) {
        vm.toast?.let {
            Toast.makeText(ctx, it, Toast.LENGTH_LONG).show()
            vm.toast = null
        }
    }

    // splashReady combines minDone + data ready; forced = the 25s safety net.
    // lifecycleReady: a logged-in user ALSO needs casesLoaded. For a logged-out
    // user (null) this requirement does not apply.
    val lifecycleReady = vm.uid == null || vm.casesLoaded
    // Example for a logged-in user: at 4s with ready true but casesLoaded false, this is false; at
    // 25s forced makes it true regardless.
    val splashReady = forced || (minDone && vm.ready && lifecycleReady)
    Box(modifier = Modifier.fillMaxSize()) {
        // App underneath (rendered only after ready or forced)
        if (!vm.ready && !forced) {
            // no app yet
        } else if (vm.siteOff && !vm.isDev && vm.uid != null) {
            // Reached only by logged-in non-dev users; a logged-out user sees LoginScreen even
            // while siteOff is set.
            MaintenanceScreen()
        } else if (vm.uid == null) {
            LoginScreen(vm) { dialog = it }
            when (dialog) {
                "dev" -> DeveloperDialog(vm) { dialog = null }
                "cab" -> OfficeBearersDialog(vm) { dialog = null }
            }
        } else {
            MainScreen(vm)
        }
        // Splash on top until dismissed; the state is in splashDismissed.
        if (!splashDismissed) {
            SplashScreen(
                hide = splashReady,
                slow = slow,
                onGone = { splashDismissed = true }
            )
        }
    }
}
