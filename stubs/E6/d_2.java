// Stand-in for the home-widget Flutter plugin's launch-intent helper that the app uses under this
// name: a PendingIntent that opens an activity with a uri.
package E6;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class d_2 {
    public static final d_2 a = new d_2();

    public PendingIntent a(Context context, Class<?> activityClass, Uri uri) {
        Intent intent = new Intent(context, activityClass).setData(uri);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
