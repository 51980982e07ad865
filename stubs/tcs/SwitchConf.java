// Stand-in for the host's cloud switch struct that a conch push carries.
package tcs;

public final class SwitchConf extends gu {

    public String value = "";

    public gu newInit() {
        return new SwitchConf();
    }

    public void writeTo(gt os) {
        if (value != null) {
            os.c(value, 0);
        }
    }

    public void readFrom(gs is) {
        value = is.a(0, false);
    }
}
