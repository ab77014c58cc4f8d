// Stand-in for the Flutter maps callback api, not served here in this form.
package io.flutter.plugins.googlemaps;

public class MapsCallbackApi {
    // The messenger (a transport.Messenger).
    public final Object binaryMessenger;
    // The channel-name suffix.
    public final Object messageChannelSuffix;

    public MapsCallbackApi(Object binaryMessenger, Object messageChannelSuffix) {
        this.binaryMessenger = binaryMessenger;
        this.messageChannelSuffix = messageChannelSuffix;
    }
}
