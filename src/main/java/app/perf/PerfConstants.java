/*
 * Static constants: default enabled flag (false), SDK version string, log tag.
 */
package app.perf;

abstract public class PerfConstants {
    public static final Boolean defaultEnabled = false;
    public static final String sdkVersion = "22.0.2";
    public static final String tag = "FIREPERF";
}
