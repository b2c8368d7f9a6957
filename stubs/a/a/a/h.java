// Stand-in for the obfuscated rate-prompt library the app was built against: the store whose page
// the "rate" button opens.
package a.a.a;

public enum h {
    GOOGLEPLAY,
    AMAZON
}
