// Stand-in for the performance SDK (a telemetry service) under the name the app uses: a provider.
package M6;

public interface a_2<T> {
    T get();
}
