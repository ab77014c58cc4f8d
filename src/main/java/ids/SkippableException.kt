/*
 * Declares an exception type with no message or cause.
 */
package ids

class SkippableException : Exception()
