// Stand-in for the performance SDK (a telemetry service): the app handle, which gives the app's
// Context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private final Context context;

    public FirebaseApp(Context context) {
        this.context = context;
    }

    public Context getApplicationContext() {
        return context;
    }
}
