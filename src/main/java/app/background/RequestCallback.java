/*
 * Declares a marker interface with no members.
 */
package app.background;

public interface RequestCallback {
}
