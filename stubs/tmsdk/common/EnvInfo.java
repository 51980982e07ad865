// Stand-in for the host's environment info (the kind of system the host runs on).
package tmsdk.common;

public class EnvInfo {

    /**
     * 0 while unknown.
     */
    public static int type = 0;

    public static boolean isAvailable() {
        return type != 0;
    }

    public static int getType() {
        return type;
    }
}
