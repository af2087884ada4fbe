/*
 * Fills the login button's row. While vm.busy is true, a small white spinner replaces the label;
 * otherwise the label reads "Create account" or "Login" according to signup. Both values are read
 * during composition, so a change to either redraws the button.
 */
package pk.fentelor.diary.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.LoginButtonContent(
    vm: AppViewModel,
    signup: MutableState<Boolean>
) {
    if (vm.busy) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            strokeWidth = 2.dp,
            color = Color.White
        )
    } else {
        Text(
            text = if (signup.value) "Create account" else "Login",
            fontWeight = FontWeight.Bold
        )
    }
}
