/*
 * Thrown by signup when saving the claim or account record fails.
 */
package pk.fentelor.diary.data

class SignupMismatch : Exception()
