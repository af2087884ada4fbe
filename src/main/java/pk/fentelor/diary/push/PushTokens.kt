/*
 * Keeps the latest push token in a private SharedPreferences file under one key; get returns null
 * until save has run.
 */
package pk.fentelor.diary.push

import android.content.Context
import android.content.SharedPreferences

object PushTokens {
    private const val PREFS = "push_token"
    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    fun save(ctx: Context, token: String) = prefs(ctx).edit().putString("token", token).apply()
    fun get(ctx: Context): String? = prefs(ctx).getString("token", null)
}
