// Stand-in for the Flutter messaging background service, not served here in this form.
package io.flutter.plugins.firebase.messaging;

import service.BackgroundExecutor;

public class FlutterFirebaseMessagingBackgroundService {
    // The running background executor.
    public static BackgroundExecutor backgroundExecutor;
}
