/*
 * Stand-in for the obfuscated support-library NotificationCompat (support-v4 28): y.d is the
 * notification builder and y.c the big-text style. Each obfuscated member hands on to the served
 * android.support.v4.app.NotificationCompat.Builder / BigTextStyle; the setters keep the order the
 * library declares them in (setSmallIcon, setDefaults, setPriority for the int setters).
 */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class y {

    /**
     * NotificationCompat.Builder.
     */
    public static class d extends NotificationCompat.Builder {

        @SuppressWarnings("deprecation")
        public d(Context context) {
            super(context);
        }

        /** setContentTitle */
        public d a(CharSequence title) {
            setContentTitle(title);
            return this;
        }

        /** setContentText */
        public d b(CharSequence text) {
            setContentText(text);
            return this;
        }

        /** setSmallIcon */
        public d a(int icon) {
            setSmallIcon(icon);
            return this;
        }

        /** setLargeIcon */
        public d a(Bitmap icon) {
            setLargeIcon(icon);
            return this;
        }

        /** setDefaults (Notification.DEFAULT_* bits) */
        public d b(int defaults) {
            setDefaults(defaults);
            return this;
        }

        /** setPriority (NotificationCompat.PRIORITY_*) */
        public d c(int priority) {
            setPriority(priority);
            return this;
        }

        /** setCategory */
        public d a(String category) {
            setCategory(category);
            return this;
        }

        /** setSound */
        public d a(Uri sound) {
            setSound(sound);
            return this;
        }

        /** setOngoing */
        public d a(boolean ongoing) {
            setOngoing(ongoing);
            return this;
        }

        /** setStyle */
        public d a(c style) {
            setStyle(style);
            return this;
        }

        /** build */
        public Notification a() {
            return build();
        }
    }

    /**
     * NotificationCompat.BigTextStyle.
     */
    public static class c extends NotificationCompat.BigTextStyle {

        /** setBigContentTitle */
        public c a(CharSequence title) {
            setBigContentTitle(title);
            return this;
        }

        /** bigText */
        public c b(CharSequence text) {
            bigText(text);
            return this;
        }
    }
}
