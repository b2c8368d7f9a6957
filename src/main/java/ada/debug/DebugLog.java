package ada.debug;

public class DebugLog {
    /**
     * Every call is a no-op, so trace messages are always discarded.
     */
    public static void trace(String message) {
        // Intentionally does nothing.
    }
}
