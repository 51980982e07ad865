// Stand-in for the host's debug configuration.
package tcs;

public class DebugConfig {

    public static boolean debugMode = false;

    public static boolean isDebugMode() {
        return debugMode;
    }
}
