// Stand-in for the performance SDK (a telemetry service) under the name the app uses: a factory.
package w6;

public interface c_2<T> {
    T get();
}
