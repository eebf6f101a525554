// Stand-in for the performance SDK (a telemetry service): the app's start time, handed to the
// performance start-up.
package com.google.firebase;

public class StartupTime {
}
