// Stand-in for the Flutter maps callback api, not served here in this form.
package io.flutter.plugin.platform;

public class p_2 {
    // The messenger (a transport.Messenger).
    public final Object b;
    // The channel-name suffix.
    public final Object c;

    public p_2(Object b, Object c) {
        this.b = b;
        this.c = c;
    }
}
