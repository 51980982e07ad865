// Stand-in for the host's global flags.
package tcs;

public class GlobalFlags {

    public static boolean dialogBlocked = false;
}
