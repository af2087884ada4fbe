package pk.fentelor.diary.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One section of the case-law site, as CaseLawsDialog lists it.
 */
internal data class Law(
    val title: String,
    val sub: String,
    val url: String,
    val icon: ImageVector
)
