/*
 * Holds text, an amount and an int type; setType rejects 0 as a missing type.
 */
package app.background;

public final class TypedValue {
    public String text;
    public int type;
    public Double amount;

    public final void setType(int type) {
        if (type == 0) {
            throw new IllegalStateException("Nonnull field \"type\" is null.");
        }
        this.type = type;
    }
}
