/*
 * A content-type function that ignores its argument and always returns null.
 */
package pk.fentelor.diary.ui

private val DashboardNullContentType: (Any?) -> Nothing? = { null }
