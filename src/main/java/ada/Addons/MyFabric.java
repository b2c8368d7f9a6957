/*
 * Records analytics events into a bounded in-memory log instead of sending them. send appends
 * under a lock on the list and drops the oldest event once MAX_EVENTS are held, so the log keeps
 * the latest ones in arrival order. getEvents returns a snapshot taken under the same lock.
 * checkUpdate always answers false.
 */
package ada.Addons;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service: events are not sent anywhere but kept in memory, the most
 * recent MAX_EVENTS of them, so they can be read back (getEvents).
 */
public class MyFabric {

    public static final int MAX_EVENTS = 100;

    /**
     * One recorded event: its name, value and extra as passed to send (value and extra may be
     * null).
     */
    public static class Event {
        public final String name;
        public final String value;
        public final String extra;

        Event(String name, String value, String extra) {
            this.name = name;
            this.value = value;
            this.extra = extra;
        }

        @Override
        public String toString() {
            return name + ": " + value + (extra == null || extra.length() == 0 ? "" : " (" + extra + ")");
        }
    }

    private static final ArrayList<Event> events = new ArrayList<Event>();

    public static void send(String name, String value, String extra) {
        synchronized (events) {
            // Example: with 100 events held, the 101st first removes index 0, so the size stays at
            // 100. Removing from the front shifts the ArrayList, a linear cost bounded by
            // MAX_EVENTS.
            if (events.size() >= MAX_EVENTS)
                events.remove(0);
            events.add(new Event(name, value, extra));
        }
    }

    /**
     * A copy of the recorded events, oldest first.
     */
    public static List<Event> getEvents() {
        synchronized (events) {
            // Copied under the lock so callers can iterate over the result while other threads
            // keep sending.
            return new ArrayList<Event>(events);
        }
    }

    /**
     * The service's remote "update required" flag, which stops weather updates and reports while
     * set. No remote sets it here, so it is never raised.
     */
    public static boolean checkUpdate(Context context) {
        return false;
    }
}
