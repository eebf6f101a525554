// Stand-in for the performance SDK (a telemetry service) under the name the app uses: the app's
// start time, handed to the performance start-up.
package A4;

public class o_2 {
}
