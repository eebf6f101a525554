// Stand-in for the performance SDK (a telemetry service) under the name the app uses: a transport.
package h5;

public class b_2 {
}
