/*
 * Two power modes that callers pass to ExecutorProvider when creating executors.
 */
package app.concurrent;

public enum PowerMode {
    LOW_POWER,
    HIGH_SPEED
}
