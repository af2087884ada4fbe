package pk.fentelor.diary.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * This class is private, so only this file can create or read it.
 */
private data class Law(
    val title: String,
    val sub: String,
    val url: String,
    val icon: ImageVector
)
