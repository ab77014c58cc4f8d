/*
 * Plain mutable pair of an integer index and a text label.
 */
package app.background;

public final class TokenInfo {
    public int index;
    public String label;
}
