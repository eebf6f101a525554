// Stand-in for the home-widget Flutter plugin's data store that the app uses under this name: the
// SharedPreferences where the Flutter side keeps widget data such as activeData and app_activity.
package es.antonborri.home_widget;

import android.content.Context;
import android.content.SharedPreferences;

public class a_2 {
    public static final a_2 u = new a_2();

    public SharedPreferences b(Context context) {
        return context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
    }
}
