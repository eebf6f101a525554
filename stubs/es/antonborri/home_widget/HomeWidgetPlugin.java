// Stand-in for the home-widget Flutter plugin's widget data store: the SharedPreferences where the
// Flutter side keeps widget data such as activeData and app_activity.
package es.antonborri.home_widget;

import android.content.Context;
import android.content.SharedPreferences;

public class HomeWidgetPlugin {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public SharedPreferences getData(Context context) {
            return context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
        }
    }
}
