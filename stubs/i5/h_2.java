// Stand-in for the performance SDK (a telemetry service) under the name the app uses: the installations
// service.
package i5;

public class h_2 {
}
