// A stand-in for Firebase Auth, written for this project from the app's calls (not the vendor's
// code). Accounts live in memory for the process and no email is really sent: a sent
// verification link counts as followed, so the account is verified from then on.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val accounts = HashMap<String, Account>() // by lower-case email
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    @Volatile var currentUser: FirebaseUser? = null
        private set

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = task {
        val key = checkEmail(email)
        if (password.length < 6) fail("ERROR_WEAK_PASSWORD", "The password must be at least 6 characters.")
        val account = synchronized(this) {
            if (key in accounts) fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
            Account(randomId(28), email.trim(), password).also { accounts[key] = it }
        }
        signIn(account)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = task {
        val account = synchronized(this) { accounts[checkEmail(email)] }
            ?: fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")
        if (account.password != password) fail("ERROR_WRONG_PASSWORD", "The password is invalid.")
        signIn(account)
    }

    fun signOut() {
        if (synchronized(this) { currentUser.also { currentUser = null } } != null) notifyListeners()
    }

    /**
     * Only checks that the account exists and sends nothing, unlike Firebase, which emails a reset
     * link.
     */
    fun sendPasswordResetEmail(email: String): Task<Void> = task {
        synchronized(this) { accounts[checkEmail(email)] }
            ?: fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")
        null
    }

    internal fun delete(account: Account) {
        synchronized(this) { accounts.values.remove(account) }
        if (currentUser?.uid == account.uid) signOut()
    }

    private fun signIn(account: Account): AuthResult {
        val user = FirebaseUser(this, account)
        currentUser = user
        notifyListeners()
        return AuthResult(user)
    }

    private fun notifyListeners() = listeners.forEach { it.onAuthStateChanged(this) }

    private fun checkEmail(email: String): String {
        val key = email.trim().lowercase()
        if (!EMAIL.matches(key)) fail("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
        return key
    }

    companion object {
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val instance = FirebaseAuth()
        fun getInstance(): FirebaseAuth = instance
    }
}

internal class Account(val uid: String, val email: String, val password: String) {
    @Volatile var displayName: String? = null
    @Volatile var verified = false
}

class FirebaseUser internal constructor(private val auth: FirebaseAuth, private val account: Account) {
    val uid: String get() = account.uid
    val email: String? get() = account.email
    val displayName: String? get() = account.displayName

    /** As read when this user object was made (at sign-in). */
    val isEmailVerified: Boolean = account.verified

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> = task {
        request.displayName?.let { account.displayName = it }
        null
    }

    fun sendEmailVerification(): Task<Void> = task { account.verified = true; null }

    fun delete(): Task<Void> = task { auth.delete(account); null }
}

class AuthResult internal constructor(val user: FirebaseUser?)

class UserProfileChangeRequest private constructor(val displayName: String?) {
    class Builder {
        private var displayName: String? = null
        fun setDisplayName(name: String?): Builder = apply { displayName = name }
        fun build() = UserProfileChangeRequest(displayName)
    }
}

class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

private fun fail(code: String, message: String): Nothing = throw FirebaseAuthException(code, message)

/**
 * Every task comes back already complete, unlike Firebase, whose tasks finish later, off the
 * calling thread.
 */
private inline fun <T> task(block: () -> T?): Task<T> =
    try { Tasks.forResult(block()) } catch (e: FirebaseAuthException) { Tasks.forException(e) }

private fun randomId(length: Int) = (1..length).map { ID_CHARS[Random.nextInt(ID_CHARS.length)] }.joinToString("")

private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
