/*
 * Renders a profile editing panel whose two text fields write straight into caller-owned mutable
 * states, and whose button passes the current mobile and address values to the view model's
 * saveContact. Edits show at once because the states are read on each recomposition, but nothing
 * is handed to the view model until the button is pressed.
 */
package pk.fentelor.diary.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no state of its own; typed text lasts only as long as the caller keeps these two
 * MutableState objects.
 */
private class ProfileDialogColumnContent(
    private val mobileState: MutableState<String>,
    private val addressState: MutableState<String>,
    private val vm: AppViewModel,
) {
    @Composable
    public fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = "Manage Profile (Print Letterhead)",
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
                color = Green,
            )
            Text(
                text = "These details are printed on the letterhead of your cause lists and disposed-case summaries.",
                fontSize = 12.5.sp,
                color = Color(0xFF475569),
            )
            Field(
                label = "Mobile No",
                value = mobileState.value,
                onChange = { mobileState.value = it },
                keyboardType = KeyboardType.Phone,
            )
            Field(
                label = "Office Address",
                value = addressState.value,
                onChange = { addressState.value = it },
                minLines = 3,
            )
            Button(
                onClick = { vm.saveContact(mobileState.value, addressState.value) { } },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Gold, contentColor = Color(0xFF3B2012)),
            ) { Text("Save Profile") }
        }
    }
}
