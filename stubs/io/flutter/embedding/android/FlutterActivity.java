// Stand-in for the Flutter embedding's FlutterActivity (Flutter is the app's host: no Dart, no
// rendering here). It gets its engine from provideFlutterEngine and hands it to
// configureFlutterEngine, as the real one does for a cached engine.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterEngine engine = provideFlutterEngine(this);
        configureFlutterEngine(engine != null ? engine : new FlutterEngine(this));
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    /**
     * Empty here, while Flutter's default registers the app's generated plugins on the engine.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
