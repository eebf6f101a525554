// Stand-in for the Android support notification compat code that the app uses under this name: its
// builder e_2 hands on to android.app.Notification.Builder.
package M;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;

public class o_2 {
    public static class e_2 {
        private final Context context;
        private final Notification.Builder builder;

        public e_2(Context context, String channelId) {
            this.context = context;
            this.builder = new Notification.Builder(context, channelId);
        }

        /** Content title. */
        public e_2 o(CharSequence title) { builder.setContentTitle(title); return this; }

        /** Content text. */
        public e_2 n(CharSequence text) { builder.setContentText(text); return this; }

        /** Small icon. */
        public e_2 H(int icon) { builder.setSmallIcon(icon); return this; }

        /** Content intent. */
        public e_2 m(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        /** Sound. */
        @SuppressWarnings("deprecation")
        public e_2 I(Uri sound) { builder.setSound(sound); return this; }

        /** Ongoing. */
        public e_2 A(boolean ongoing) { builder.setOngoing(ongoing); return this; }

        /** Only alert once. */
        public e_2 B(boolean onlyAlertOnce) { builder.setOnlyAlertOnce(onlyAlertOnce); return this; }

        /** Show when. */
        public e_2 F(boolean show) { builder.setShowWhen(show); return this; }

        /** Priority. */
        @SuppressWarnings("deprecation")
        public e_2 C(int priority) { builder.setPriority(priority); return this; }

        /** Progress. */
        public e_2 D(int max, int progress, boolean indeterminate) { builder.setProgress(max, progress, indeterminate); return this; }

        /** Sub text. */
        public e_2 K(CharSequence text) { builder.setSubText(text); return this; }

        /** Large icon. */
        public e_2 w(Bitmap icon) { builder.setLargeIcon(icon); return this; }

        /** Colour. */
        public e_2 k(int argb) { builder.setColor(argb); return this; }

        /** Lock-screen visibility. */
        public e_2 P(int visibility) { builder.setVisibility(visibility); return this; }

        /** Adds an action button. */
        public e_2 a(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(new Notification.Action.Builder(Icon.createWithResource(context, icon), title, intent).build());
            return this;
        }

        /** Builds the notification. */
        public Notification d() { return builder.build(); }
    }
}
