package app.background;

/**
 * Cache entry of a Firestore instance: the app it belongs to.
 */
public final class CachedInstance {
    /**
     * The name that getFirestore matches a request's app name against.
     */
    public final String appName;

    public CachedInstance(String appName) {
        this.appName = appName;
    }
}
