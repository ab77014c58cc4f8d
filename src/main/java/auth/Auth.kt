/*
 * Holds an optional auth token, and an error whose message is its code.
 */
package auth

class TokenResult(val token: String?)

class AuthError(val code: String) : Exception(code)
