/*
 * Persists the last uncaught exception to a private preferences file from inside a process-wide
 * handler, and lets a later start take it back exactly once. install() must run early in start-up
 * to catch anything; readPendingCrash() is the reading side and empties the file as it reads.
 */
package com.garsatra.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records an uncaught exception (time, stack trace, thread name) in preferences so that it
 * survives the process, for the exit diagnostics to read once on a later start.
 */
public final class CrashCapture {
    private static final String PREFS_NAME = "garsatra_crash_capture";

    /**
     * One recorded crash as read back; trace and thread are null if their keys were missing.
     */
    public static final class PendingCrash {
        public final long crashTime;
        public final String trace;
        public final String thread;

        PendingCrash(long crashTime, String trace, String thread) {
            this.crashTime = crashTime;
            this.trace = trace;
            this.thread = thread;
        }
    }

    /** Records every uncaught exception, then hands it on to the handler that was there before. */
    public static void install(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            // Any failure while recording is swallowed, so the previous handler still receives the
            // exception.
            try {
                StringWriter trace = new StringWriter();
                error.printStackTrace(new PrintWriter(trace));
                // commit() writes before the process goes down.
                prefs(context).edit()
                        .putLong("crashTime", System.currentTimeMillis())
                        .putString("trace", trace.toString())
                        .putString("thread", thread.getName())
                        .commit();
            } catch (Throwable ignored) {
            }
            // With no earlier handler, the exception is passed on to nothing further.
            if (previous != null) previous.uncaughtException(thread, error);
        });
    }

    /** The recorded crash, once: it is cleared as it is read. Null when there is none. */
    public static PendingCrash readPendingCrash(Context context) {
        SharedPreferences prefs = prefs(context);
        // The presence of crashTime alone marks a pending crash; all three keys are written in one
        // commit, so they appear together.
        if (!prefs.contains("crashTime")) return null;
        PendingCrash crash = new PendingCrash(prefs.getLong("crashTime", 0L),
                prefs.getString("trace", null), prefs.getString("thread", null));
        // clear() drops every key in this file, so a second read returns null until another crash
        // is recorded.
        prefs.edit().clear().commit();
        return crash;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
