// Stand-in for the host's unload state of a plug-in.
package meri.pluginsdk;

public class PiUnloadState {
    public final int state;

    public PiUnloadState(int state) {
        this.state = state;
    }
}
