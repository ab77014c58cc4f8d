package app.background;

/**
 * Names the app whose Firestore instance a request uses.
 */
public final class AppRef {
    /**
     * Matched with Objects.equals, so a null name is one app too.
     */
    public String appName;
}
