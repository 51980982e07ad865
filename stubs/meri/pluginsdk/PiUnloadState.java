// Stand-in for the host's unload state of a plug-in.
package meri.pluginsdk;

public class PiUnloadState {
    public PiUnloadState(int state) {
    }
}
