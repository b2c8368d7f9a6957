// Stand-in for the obfuscated rate-prompt library the app was built against: listener told which
// dialog button was pressed (a DialogInterface.BUTTON_* value).
package a.a.a;

public interface e {
    void a(int which);
}
