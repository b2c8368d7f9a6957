// Stand-in for the crash-reporting kit (host service): nothing is collected or reported. The app
// only creates one and hands it to KitInitializer.initialize.
package com.crash.reporting;

public class CrashKit {
}
