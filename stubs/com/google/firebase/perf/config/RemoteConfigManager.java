// Stand-in for the performance SDK (a telemetry service) under the name the app uses: its remote
// configuration.
package com.google.firebase.perf.config;

public class RemoteConfigManager {
}
