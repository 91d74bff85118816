// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics, the crash-report kit that
// Fabric.with starts: it reports nothing outside the device.
package com.crashlytics.android;

public class Crashlytics {
}
