// Stand-in for the performance SDK (a telemetry service): the installations service.
package com.google.firebase.installations;

public class FirebaseInstallationsApi {
}
